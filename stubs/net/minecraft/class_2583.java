// Stands in for Minecraft's Style (Yarn text.Style, Mojang Style).
package net.minecraft;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    private final @Nullable Integer color;
    private final @Nullable Boolean bold;
    private final @Nullable Boolean italic;
    private final @Nullable Boolean underlined;
    private final @Nullable class_2960 font;
    private final @Nullable class_2558 clickEvent;

    private class_2583(@Nullable Integer color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
            @Nullable class_2960 font, @Nullable class_2558 clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.font = font;
        this.clickEvent = clickEvent;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, this.bold, this.italic, this.underlined, this.font, this.clickEvent);
    }

    public class_2583 method_10977(class_124 formatting) {
        Integer rgb = formatting.color();
        return rgb == null ? this : this.method_36139(rgb);
    }

    public class_2583 method_10978(@Nullable Boolean italic) {
        return new class_2583(this.color, this.bold, italic, this.underlined, this.font, this.clickEvent);
    }

    public class_2583 method_10982(@Nullable Boolean bold) {
        return new class_2583(this.color, bold, this.italic, this.underlined, this.font, this.clickEvent);
    }

    public class_2583 method_30938(@Nullable Boolean underlined) {
        return new class_2583(this.color, this.bold, this.italic, underlined, this.font, this.clickEvent);
    }

    public class_2583 method_27704(@Nullable class_2960 font) {
        return new class_2583(this.color, this.bold, this.italic, this.underlined, font, this.clickEvent);
    }

    public class_2583 method_10958(@Nullable class_2558 clickEvent) {
        return new class_2583(this.color, this.bold, this.italic, this.underlined, this.font, clickEvent);
    }

    /** This style with a colour or a format code applied. */
    class_2583 withFormatting(class_124 formatting) {
        // Only the two codes that set bold or underlined change a flag here, and any other code
        // just sets its colour if it has one, unlike Minecraft, which applies every format code
        // and clears the style on reset.
        return switch (formatting) {
            case field_1067 -> this.method_10982(true);
            case field_1073 -> this.method_30938(true);
            default -> this.method_10977(formatting);
        };
    }

    /** This style with its unset fields taken from {@code parent}. */
    class_2583 withParent(class_2583 parent) {
        return new class_2583(this.color != null ? this.color : parent.color, this.bold != null ? this.bold : parent.bold,
                this.italic != null ? this.italic : parent.italic, this.underlined != null ? this.underlined : parent.underlined,
                this.font != null ? this.font : parent.font, this.clickEvent != null ? this.clickEvent : parent.clickEvent);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_2583 style && Objects.equals(style.color, this.color)
                && Objects.equals(style.bold, this.bold) && Objects.equals(style.italic, this.italic)
                && Objects.equals(style.underlined, this.underlined) && Objects.equals(style.font, this.font)
                && Objects.equals(style.clickEvent, this.clickEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.color, this.bold, this.italic, this.underlined, this.font, this.clickEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + this.color + ", bold=" + this.bold + ", italic=" + this.italic + ", underlined="
                + this.underlined + ", font=" + this.font + ", clickEvent=" + this.clickEvent + "}";
    }
}
