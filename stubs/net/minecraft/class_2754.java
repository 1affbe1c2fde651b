// Stands in for Minecraft's EnumProperty (Yarn state.property.EnumProperty, Mojang EnumProperty).
package net.minecraft;

import java.util.List;
import java.util.Locale;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    class_2754(String name, List<T> values) {
        super(name);
        this.values = List.copyOf(values);
    }

    /** The value's lower-case name. */
    @Override
    public String method_11901(T value) {
        // Lower-cases the constant name, while Minecraft uses the value's own string id.
        return value.name().toLowerCase(Locale.ROOT);
    }

    @Override
    List<T> values() {
        return this.values;
    }
}
