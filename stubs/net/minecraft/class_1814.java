// Stands in for Minecraft's Rarity (Yarn util.Rarity, Mojang Rarity).
package net.minecraft;

public enum class_1814 {
    field_8907;
}
