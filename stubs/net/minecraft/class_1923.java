// Stands in for Minecraft's ChunkPos (Yarn util.math.ChunkPos, Mojang ChunkPos).
package net.minecraft;

public class class_1923 {
}
