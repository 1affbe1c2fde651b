// Stands in for Minecraft's Direction (Yarn util.math.Direction, Mojang Direction).
package net.minecraft;

public enum class_2350 {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;
}
