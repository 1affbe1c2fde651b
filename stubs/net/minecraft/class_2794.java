// Stands in for Minecraft's ChunkGenerator (Yarn world.gen.chunk.ChunkGenerator, Mojang ChunkGenerator).
package net.minecraft;

public class class_2794 {
}
