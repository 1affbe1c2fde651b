package telretra.common.persistence;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

/**
 * MapCodec con numero de version de esquema bajo una clave propia. Al codificar se escribe la
 * version actual; al decodificar, una version ausente o fuera de 1..{current} es error, y los
 * datos de versiones anteriores pasan por los pasos de migracion antes del codec del cuerpo.
 */
public final class Versioned<T> extends MapCodec<T> {

    public static final String KEY = "schema_version";

    private final String key;
    private final int current;
    private final List<UnaryOperator<Dynamic<?>>> steps;
    private final MapCodec<T> body;

    private Versioned(String key, int current, List<UnaryOperator<Dynamic<?>>> steps,
                      MapCodec<T> body) {
        // Steps are indexed by source version: steps[k] migrates version k+1 to version k+2. That
        // is why their count must be current-1.
        if (current < 1 || steps.size() != current - 1) {
            throw new IllegalArgumentException("Version " + current + " needs " + (current - 1)
                    + " steps, got " + steps.size());
        }
        this.key = key;
        this.current = current;
        this.steps = List.copyOf(steps);
        this.body = body;
    }

    /** Wrapper con la clave por defecto, `schema_version`. */
    public static <T> MapCodec<T> of(int current, List<UnaryOperator<Dynamic<?>>> steps,
                                     MapCodec<T> body) {
        return of(KEY, current, steps, body);
    }

    /** Wrapper con la clave de version dada. */
    public static <T> MapCodec<T> of(String key, int current,
                                     List<UnaryOperator<Dynamic<?>>> steps,
                                     MapCodec<T> body) {
        return new Versioned<>(key, current, steps, body);
    }

    @Override
    public <I> Stream<I> keys(DynamicOps<I> ops) {
        // The version key is listed along with the body keys, so the key is reported for this
        // record.
        return Stream.concat(Stream.of(ops.createString(key)), body.keys(ops));
    }

    @Override
    public <I> com.mojang.serialization.DataResult<T> decode(DynamicOps<I> ops, MapLike<I> input) {
        I raw = input.get(key);
        if (raw == null) {
            return com.mojang.serialization.DataResult.error(() -> "Missing " + key);
        }
        // A version that is not a number is an error; a fractional value is truncated by intValue,
        // so 1.9 reads as 1.
        return ops.getNumberValue(raw).flatMap(number -> decode(ops, input, number.intValue()));
    }

    /** Un entero fuera de la ventana es error: nunca se reduce ni se trata como viejo. */
    private <I> com.mojang.serialization.DataResult<T> decode(DynamicOps<I> ops, MapLike<I> input,
                                                              int version) {
        if (version < 1 || version > current) {
            return com.mojang.serialization.DataResult.error(() -> key + " " + version
                    + " is not readable by this build (1 to " + current + ")");
        }
        if (version == current) {
            return body.decode(ops, input);
        }
        // The map is rebuilt as a Dynamic so that the steps can rewrite it without depending on
        // the ops format.
        Dynamic<?> data = new Dynamic<>(ops, ops.createMap(input.entries()));
        // Aplica los pasos desde la version leida hasta la actual.
        for (UnaryOperator<Dynamic<?>> step : steps.subList(version - 1, current - 1)) {
            data = step.apply(data);
        }
        return ops.getMap(data.convert(ops).getValue()).flatMap(migrated -> body.decode(ops, migrated));
    }

    @Override
    public <I> RecordBuilder<I> encode(T input, DynamicOps<I> ops, RecordBuilder<I> prefix) {
        // The version is added before the body, and only the current version is ever written.
        return body.encode(input, ops, prefix.add(key, ops.createInt(current)));
    }

    @Override
    public String toString() {
        return "Versioned[" + key + "=" + current + ", " + body + "]";
    }

}
