// Stands in for Minecraft's ChunkSectionPos (Yarn util.math.ChunkSectionPos, Mojang SectionPos).
package net.minecraft;

public class class_4076 {
}
