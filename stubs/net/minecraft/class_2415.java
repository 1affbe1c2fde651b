// Stands in for Minecraft's BlockMirror (Yarn util.BlockMirror, Mojang Mirror).
package net.minecraft;

/**
 * No constants, unlike the game's enum.
 */
public enum class_2415 {
}
