/*
 * Normalises two corners into an inclusive box and answers membership, per-axis size, translation
 * and enumeration. The compact constructor runs on every construction, translate included, so min
 * never exceeds max on any axis. Each call to iterator on positions starts a fresh walk.
 */
package telretra.content.world;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An inclusive box of block positions. The corners are normalised, so
 * {@code min} holds the smallest coordinates whatever order they were given in.
 */
public record Region(BlockPos min, BlockPos max) {

    public Region {
        // Kept in a local because max is recomputed from the original min; assigning min first
        // would feed the new value into max.
        BlockPos low = new BlockPos(Math.min(min.x(), max.x()), Math.min(min.y(), max.y()),
                Math.min(min.z(), max.z()));
        max = new BlockPos(Math.max(min.x(), max.x()), Math.max(min.y(), max.y()),
                Math.max(min.z(), max.z()));
        min = low;
    }

    public boolean contains(BlockPos pos) {
        return pos.x() >= min.x() && pos.x() <= max.x()
                && pos.y() >= min.y() && pos.y() <= max.y()
                && pos.z() >= min.z() && pos.z() <= max.z();
    }

    /** This region moved by {@code offset}. */
    public Region translate(BlockPos offset) {
        return new Region(min.plus(offset), max.plus(offset));
    }

    public int sizeX() {
        // Inclusive: corners 2 and 5 give 4; equal corners give 1.
        return max.x() - min.x() + 1;
    }

    public int sizeY() {
        return max.y() - min.y() + 1;
    }

    public int sizeZ() {
        return max.z() - min.z() + 1;
    }

    /** Every position inside, x fastest, then z, then y. */
    public Iterable<BlockPos> positions() {
        return () -> new Iterator<>() {
            private int x = min.x();
            private int y = min.y();
            private int z = min.z();
            private boolean done;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public BlockPos next() {
                if (done) {
                    throw new NoSuchElementException();
                }
                BlockPos current = new BlockPos(x, y, z);
                // For min (0,0,0) and max (1,0,1) this yields (0,0,0), (1,0,0), (0,0,1), (1,0,1).
                if (x < max.x()) {
                    x++;
                } else if (z < max.z()) {
                    x = min.x();
                    z++;
                } else if (y < max.y()) {
                    x = min.x();
                    z = min.z();
                    y++;
                } else {
                    // Set only after max itself is returned, so every region yields at least one
                    // position.
                    done = true;
                }
                return current;
            }
        };
    }

    @Override
    public String toString() {
        return "[" + min.x() + "," + min.y() + "," + min.z() + " .. "
                + max.x() + "," + max.y() + "," + max.z() + "]";
    }
}
