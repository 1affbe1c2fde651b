// Stands in for Minecraft's ChunkPos (Yarn util.math.ChunkPos, Mojang ChunkPos).
package net.minecraft;

public class class_1923 {
    private final int x;
    private final int z;

    /** Unpacks a chunk long. */
    public class_1923(long packed) {
        this.x = method_8325(packed);
        this.z = method_8332(packed);
    }

    /** The chunk's first block, at y 0. */
    public class_2338 method_8323() {
        return new class_2338(this.x << 4, 0, this.z << 4);
    }

    public static int method_8325(long packed) {
        return (int) (packed & 0xffffffffL);
    }

    public static int method_8332(long packed) {
        return (int) (packed >>> 32 & 0xffffffffL);
    }

    public static long method_8331(int x, int z) {
        return (x & 0xffffffffL) | (z & 0xffffffffL) << 32;
    }
}
