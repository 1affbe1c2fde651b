// Stands in for Minecraft's NbtCompound (Yarn nbt.NbtCompound, Mojang CompoundTag).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

import org.jspecify.annotations.Nullable;

public class class_2487 extends CompoundTag {
    /**
     * Keeps insertion order, so keys are written as added; the game's compound uses a hash map
     * with no fixed order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    public @Nullable class_2520 method_10580(String key) {
        return this.entries.get(key);
    }

    /** Stores the element and returns the one it replaced. */
    public @Nullable class_2520 method_10566(String key, class_2520 element) {
        return this.entries.put(key, element);
    }

    public boolean method_10545(String key) {
        return this.entries.containsKey(key);
    }

    public void method_10551(String key) {
        this.entries.remove(key);
    }

    public Set<String> method_10541() {
        return this.entries.keySet();
    }

    /** The child compound, or a new empty one when there is none. */
    public class_2487 method_10562(String key) {
        return this.entries.get(key) instanceof class_2487 child ? child : new class_2487();
    }

    /** The child list when its elements have type id {@code elementType}, else a new empty list. */
    public class_2499 method_10554(String key, int elementType) {
        return this.entries.get(key) instanceof class_2499 list && list.holds(elementType) ? list : new class_2499();
    }

    /** Copies every entry of {@code other} into this, merging child compounds; returns this. */
    public class_2487 method_10543(class_2487 other) {
        other.entries.forEach((key, value) -> {
            if (value instanceof class_2487 child && this.entries.get(key) instanceof class_2487 mine) {
                mine.method_10543(child);
            } else {
                this.entries.put(key, value.method_10707());
            }
        });
        return this;
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        this.entries.forEach((key, value) -> copy.entries.put(key, value.method_10707()));
        return copy;
    }

    @Override
    public class_2487 method_10707() {
        return this.method_10553();
    }

    public boolean method_33133() {
        return this.entries.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_2487 compound && compound.entries.equals(this.entries);
    }

    @Override
    public int hashCode() {
        return this.entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        this.entries.forEach((key, value) -> out.append(out.length() > 1 ? "," : "").append(key).append(':').append(value));
        return out.append('}').toString();
    }
}
