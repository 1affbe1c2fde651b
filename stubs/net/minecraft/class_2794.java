// Stands in for Minecraft's ChunkGenerator (Yarn world.gen.chunk.ChunkGenerator, Mojang ChunkGenerator).
package net.minecraft;

public class class_2794 {
    /** The spawn height of ceiling dimensions. */
    public int method_12100(class_1937 world) {
        return 64;
    }
}
