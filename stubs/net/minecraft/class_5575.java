// Stands in for Minecraft's TypeFilter (Yarn util.TypeFilter, Mojang EntityTypeTest).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public interface class_5575<B, T extends B> {
    /** The value as a T, or null when it is not one. */
    @Nullable T method_31796(B value);

    /** The filter that keeps entities of that class. */
    static <B, T extends B> class_5575<B, T> method_31795(Class<T> type) {
        return value -> type.isInstance(value) ? type.cast(value) : null;
    }
}
