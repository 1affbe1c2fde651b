// Stands in for Minecraft's ChunkSectionPos (Yarn util.math.ChunkSectionPos, Mojang SectionPos).
package net.minecraft;

public class class_4076 {
    /** The section (chunk) coordinate of a block coordinate. */
    public static int method_18675(int blockCoord) {
        return blockCoord >> 4;
    }
}
