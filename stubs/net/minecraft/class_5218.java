// Stands in for Minecraft's WorldSavePath (Yarn util.WorldSavePath, Mojang LevelResource).
package net.minecraft;

public final class class_5218 {
}
