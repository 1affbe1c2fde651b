// Stands in for Minecraft's Property (Yarn state.property.Property, Mojang Property).
package net.minecraft;

import java.util.List;
import java.util.Optional;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;

    protected class_2769(String name) {
        this.name = name;
    }

    public String method_11899() {
        return this.name;
    }

    /** The value with that name, or empty. */
    public Optional<T> method_11900(String value) {
        return this.values().stream().filter(v -> this.method_11901(v).equals(value)).findFirst();
    }

    /** The name of a value. */
    public abstract String method_11901(T value);

    /** Every value, the first being the default. */
    abstract List<T> values();

    @Override
    public String toString() {
        // Gives just the name, while Minecraft's version lists the name, value type and values.
        return this.name;
    }
}
