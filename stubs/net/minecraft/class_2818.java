// Stands in for Minecraft's WorldChunk (Yarn world.chunk.WorldChunk, Mojang LevelChunk).
package net.minecraft;

public class class_2818 {
}
