// Stands in for Minecraft's Stats (Yarn stat.Stats, Mojang Stats).
package net.minecraft;

public final class class_3468 {
    public static final class_3448<class_2960> field_15419 = new class_3448<>("minecraft:custom");
    public static final class_3448<class_1792> field_15372 = new class_3448<>("minecraft:used");

    private class_3468() {
    }
}
