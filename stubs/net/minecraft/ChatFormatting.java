// Stands in for Minecraft's ChatFormatting (Mojang name; intermediary class_124).
package net.minecraft;

public enum ChatFormatting {
    GRAY(class_124.field_1080);

    private final class_124 formatting;

    ChatFormatting(class_124 formatting) {
        this.formatting = formatting;
    }

    /** The same formatting under its intermediary name. */
    public class_124 formatting() {
        return this.formatting;
    }
}
