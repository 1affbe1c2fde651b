package telretra.compat.stack;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;

import telretra.compat.codec.Codecs;
import telretra.compat.data.Data;
import telretra.compat.data.DataIn;
import telretra.compat.data.DataOut;

/** Reads and writes this mod's data stored on an {@link class_1799}, so no caller touches an item's tag by
 * hand.
 *
 * <p>This mod's entries in a stack's tag are the keys starting with {@link #PREFIX}; every other key is left
 * as it is. */
public final class StackData {

    /** Marks the keys in a stack's tag that belong to this mod. */
    private static final String PREFIX = "telretra_";

    /**
     * Only static methods.
     */
    private StackData() {}

    /** A stack saved and read exactly as the game saves it, built once. */
    private static final Codec<class_1799> OPTIONAL = Codec.PASSTHROUGH.comapFlatMap(dynamic -> {
        // Converts whatever format came in to NBT first, so a stack can decode from json as well
        // as from tags.
        Object value = dynamic.convert(class_2509.field_11560).getValue();

        // Anything but a compound fails instead of throwing, so callers see a failed parse.
        return value instanceof class_2487 compound ? DataResult.success(class_1799.method_7915(compound)) : Codecs.fail("A stack is a compound");
    }, stack -> new Dynamic<>(class_2509.field_11560, stack.method_7953(new class_2487())));

    /** The codec for a whole stack, saved as the game saves it. Decoding fails on anything but a compound. */
    public static Codec<class_1799> optionalCodec() { return OPTIONAL; }

    /** Reads this mod's entries on the stack. */
    public static DataIn in(class_1799 stack) { return Data.in(tag(stack)); }

    /** Replaces this mod's entries on the stack with what the builder writes.
     *
     * <p>Other mods' data is carried over; only this mod's own entries take the builder's answer. */
    public static void edit(class_1799 stack, Consumer<DataOut> body) {
        // Other mods' keys survive the edit; every key with the prefix is dropped before the
        // builder's keys go in.
        replace(stack, Data.toTag(body));
    }

    /** Decodes this mod's entries on the stack as a value, empty if they do not parse. */
    public static <T> Optional<T> read(class_1799 stack, Codec<T> codec) {
        // A failed parse gives empty rather than throwing; an encode failure in write does throw.
        return codec.parse(class_2509.field_11560, tag(stack)).result();
    }

    /** Encodes a value and stores it as this mod's entries on the stack, replacing the old ones. */
    public static <T> void write(class_1799 stack, Codec<T> codec, T value) {
        // Keys the codec writes are stored as they are, so they must carry the prefix to be
        // removed by the next replace.
        replace(stack, (class_2487) Codecs.orThrow(codec.encodeStart(class_2509.field_11560, value)));
    }

    /** Whether two stacks hold the same item with the same tag. */
    public static boolean same(class_1799 a, class_1799 b) {
        // Compares the item and the full tag, other mods' keys included; counts are not compared.
        return a.method_31574(b.method_7909()) && Objects.equals(a.method_7969(), b.method_7969());
    }

    /** True when this stack is of the given item and carries no tag at all. */
    public static boolean plain(class_1799 stack, class_1792 item) {
        // No tag at all; a tag present but empty would not count as plain.
        return stack.method_31574(item) && !stack.method_7985();
    }

    /** A copy of this mod's entries on the stack, empty if there are none. */
    public static class_2487 tag(class_1799 stack) {
        // Entries are copied, so changing the result never changes the stack.
        var found = new class_2487();
        var source = stack.method_7969();

        if (source != null) {
            for (String key : source.method_10541()) {
                // The key came from the key set just read, so the lookup cannot be null.
                if (key.startsWith(PREFIX)) found.method_10566(key, Objects.requireNonNull(source.method_10580(key)).method_10707());
            }
        }

        return found;
    }

    /** Replaces this mod's entries on a stack with a copy of the given tag, other mods' entries untouched. */
    public static void setTag(class_1799 stack, class_2487 candidate) { replace(stack, candidate.method_10553()); }

    private static void replace(class_1799 stack, class_2487 data) {
        var existing = stack.method_7969();
        // Works on a copy, so the stack only changes when the new tag is set at the end.
        var updated = existing == null ? new class_2487() : existing.method_10553();

        // Iterate over a copy of the keys so entries can be removed while walking them.
        for (var key : List.copyOf(updated.method_10541())) {
            // Every prefixed key goes, including any the new data leaves out, so stale entries
            // never linger.
            if (key.startsWith(PREFIX)) updated.method_10551(key);
        }

        for (var key : data.method_10541()) {
            updated.method_10566(key, Objects.requireNonNull(data.method_10580(key)));
        }

        // An empty tag is stored as none, so a stack emptied of data goes back to plain.
        stack.method_7980(updated.method_33133() ? null : updated);
    }

    /** Whether this stack carries any of this mod's entries at all. */
    public static boolean has(class_1799 stack) { return !tag(stack).method_33133(); }

    /** Gives a stack a custom name. */
    public static void rename(class_1799 stack, class_2561 name) { stack.method_7977(name); }

    /** Whether a stack has a custom name. */
    public static boolean isNamed(class_1799 stack) { return stack.method_7938(); }

}
