// Stands in for Minecraft's BlockRotation (Yarn util.BlockRotation, Mojang Rotation).
package net.minecraft;

/**
 * No constants, unlike the game's enum.
 */
public enum class_2470 {
}
