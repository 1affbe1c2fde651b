// Stands in for Minecraft's BlockPos (Yarn util.math.BlockPos, Mojang BlockPos).
package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.core.BlockPos;

/**
 * Holds an integer block position with value equality, a packed 64-bit form and a box iterator
 * that reuses one mutable cursor, so positions taken from the iterator must be copied with
 * method_10062 before they are kept.
 */
public class class_2338 extends BlockPos implements Comparable<class_2338> {
    private int x;
    private int y;
    private int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return this.x;
    }

    public int method_10264() {
        return this.y;
    }

    public int method_10260() {
        return this.z;
    }

    /** The squared distance between the two positions. */
    public double method_10262(class_2338 other) {
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        double dz = this.z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** This position as an immutable one. */
    public class_2338 method_10062() {
        return this;
    }

    /** Packs x (26 bits), z (26 bits) and y (12 bits) into a long. */
    public long method_10063() {
        return ((long) this.x & 0x3ffffffL) << 38 | ((long) this.z & 0x3ffffffL) << 12 | (long) this.y & 0xfffL;
    }

    /** The inverse of {@link #method_10063()}. */
    public static class_2338 method_10092(long packed) {
        return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(this.x + dx, this.y + dy, this.z + dz);
    }

    public class_2338 method_10072() {
        return this.method_10093(class_2350.field_11035);
    }

    public class_2338 method_10084() {
        return this.method_10093(class_2350.field_11036);
    }

    /** The neighbour in that direction. */
    public class_2338 method_10093(class_2350 direction) {
        return new class_2338(this.x + direction.offsetX(), this.y + direction.offsetY(), this.z + direction.offsetZ());
    }

    /**
     * Every position in the inclusive box, x fastest, then y, then z; one mutable position is reused,
     * so callers keep a position with {@link #method_10062()}.
     */
    public static Iterable<class_2338> method_10094(int x1, int y1, int z1, int x2, int y2, int z2) {
        int minX = Math.min(x1, x2);
        int minY = Math.min(y1, y2);
        int minZ = Math.min(z1, z2);
        int sizeX = Math.max(x1, x2) - minX + 1;
        int sizeY = Math.max(y1, y2) - minY + 1;
        int sizeZ = Math.max(z1, z2) - minZ + 1;
        long total = (long) sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private final class_2339 cursor = new class_2339();
            private long index;

            @Override
            public boolean hasNext() {
                return this.index < total;
            }

            @Override
            public class_2338 next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                long i = this.index++;
                int dx = (int) (i % sizeX);
                int dy = (int) (i / sizeX % sizeY);
                int dz = (int) (i / sizeX / sizeY);
                return this.cursor.method_10103(minX + dx, minY + dy, minZ + dz);
            }
        };
    }

    public class_2339 method_25503() {
        return new class_2339().method_10103(this.x, this.y, this.z);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_2338 pos && pos.x == this.x && pos.y == this.y && pos.z == this.z;
    }

    @Override
    public int hashCode() {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    /** Orders by y, then z, then x. */
    @Override
    public int compareTo(class_2338 other) {
        if (this.y != other.y) {
            return Integer.compare(this.y, other.y);
        }
        return this.z != other.z ? Integer.compare(this.z, other.z) : Integer.compare(this.x, other.x);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}";
    }

    // Stands in for BlockPos.Mutable (Mojang BlockPos.MutableBlockPos).
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        /** Moves one step and returns this. */
        public class_2339 method_10098(class_2350 direction) {
            return this.method_10103(this.method_10263() + direction.offsetX(),
                    this.method_10264() + direction.offsetY(), this.method_10260() + direction.offsetZ());
        }

        public class_2339 method_10103(int x, int y, int z) {
            ((class_2338) this).x = x;
            ((class_2338) this).y = y;
            ((class_2338) this).z = z;
            return this;
        }

        @Override
        public class_2338 method_10062() {
            return new class_2338(this.method_10263(), this.method_10264(), this.method_10260());
        }
    }
}
