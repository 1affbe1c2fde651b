// Stands in for Minecraft's MapColor (Yarn block.MapColor, Mojang MapColor).
package net.minecraft;

public final class class_3620 {
    /**
     * Bare markers here, with no id or color, unlike the game.
     */
    public static final class_3620 field_16009 = new class_3620();
    public static final class_3620 field_15983 = new class_3620();
    public static final class_3620 field_15995 = new class_3620();
    public static final class_3620 field_16005 = new class_3620();
    public static final class_3620 field_15996 = new class_3620();
    public static final class_3620 field_15987 = new class_3620();

    private class_3620() {
    }
}
