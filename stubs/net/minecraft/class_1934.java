// Stands in for Minecraft's GameMode (Yarn world.GameMode, Mojang GameType).
package net.minecraft;

public enum class_1934 {
    /**
     * Two constants, where Minecraft's GameMode has four.
     */
    field_9215, field_9216;
}
