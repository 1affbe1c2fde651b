// Stands in for Minecraft's NbtOps (Yarn nbt.NbtOps, Mojang NbtOps).
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** NBT as a codec format: numbers keep their width, booleans are bytes, lists and compounds nest. */
public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    protected class_2509() {
    }

    @Override
    public class_2520 empty() {
        return class_2491.INSTANCE;
    }

    @Override
    public class_2520 createNumeric(Number number) {
        // The game's NbtOps turns any number passed here into a double tag and keeps widths only
        // through its createByte, createInt and similar methods; this stub picks the tag from the
        // boxed type instead, so Integer 5 gives an int tag.
        return switch (number) {
            case Byte b -> new class_2481(b);
            case Short s -> new class_2516(s);
            case Integer i -> new class_2497(i);
            case Long l -> new class_2503(l);
            case Float f -> new class_2494(f);
            default -> new class_2489(number.doubleValue());
        };
    }

    @Override
    public class_2520 createString(String value) {
        return new class_2519(value);
    }

    @Override
    public DataResult<Number> getNumberValue(class_2520 input) {
        return input instanceof class_2514 number
                ? DataResult.success(number.number())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(class_2520 input) {
        return input instanceof class_2519 string
                ? DataResult.success(string.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public class_2520 createList(Stream<class_2520> values) {
        class_2499 list = new class_2499();
        values.forEach(list::add);
        return list;
    }

    @Override
    public DataResult<Stream<class_2520>> getStream(class_2520 input) {
        return input instanceof class_2499 list
                ? DataResult.success(list.stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    /** A compound from its entries; every key must be a string. */
    @Override
    public class_2520 createMap(Stream<Pair<class_2520, class_2520>> entries) {
        class_2487 compound = new class_2487();
        entries.forEach(entry -> {
            if (!(entry.getFirst() instanceof class_2519 key)) {
                throw new IllegalArgumentException("Key is not a string: " + entry.getFirst());
            }
            compound.method_10566(key.value(), entry.getSecond());
        });
        return compound;
    }

    @Override
    public DataResult<MapLike<class_2520>> getMap(class_2520 input) {
        if (!(input instanceof class_2487 compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Map<class_2520, class_2520> map = new LinkedHashMap<>();
        for (String key : compound.method_10541()) {
            map.put(new class_2519(key), compound.method_10580(key));
        }
        return DataResult.success(MapLike.forMap(map, this));
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
