// Stands in for Minecraft's Formatting (Yarn util.Formatting, Mojang ChatFormatting).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public enum class_124 {
    field_1054(0xFFFF55),
    field_1060(0x55FF55),
    field_1061(0xFF5555),
    field_1065(0xFFAA00),
    field_1067(null),
    field_1068(0xFFFFFF),
    field_1073(null),
    field_1080(0xAAAAAA);

    private final @Nullable Integer color;

    class_124(@Nullable Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null for a format code (bold, underline). */
    @Nullable Integer color() {
        return this.color;
    }
}
