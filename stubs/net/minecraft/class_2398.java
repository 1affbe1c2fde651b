// Stands in for Minecraft's ParticleTypes (Yarn particle.ParticleTypes, Mojang ParticleTypes).
package net.minecraft;

public final class class_2398 {
    /**
     * These types are put in no registry here, unlike the game's, which registers each one.
     */
    public static final class_2400 field_11201 = new class_2400("minecraft:heart");
    public static final class_2400 field_11211 = new class_2400("minecraft:happy_villager");
    public static final class_2400 field_11248 = new class_2400("minecraft:firework");
    public static final class_2400 field_11224 = new class_2400("minecraft:note");
    public static final class_2400 field_11251 = new class_2400("minecraft:smoke");
    public static final class_2400 field_29644 = new class_2400("minecraft:electric_spark");

    private class_2398() {
    }
}
