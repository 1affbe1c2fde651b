package telretra.content.world;

import java.util.Comparator;

/** A block position. Ordered by x, then y, then z. */
public record BlockPos(int x, int y, int z) implements Comparable<BlockPos> {

    /**
     * Gives maps keyed by position, such as a snapshot's TreeMaps, an x-then-y-then-z order.
     */
    private static final Comparator<BlockPos> ORDER =
            Comparator.comparingInt(BlockPos::x).thenComparingInt(BlockPos::y).thenComparingInt(BlockPos::z);

    /** This position moved by {@code other}'s coordinates. */
    public BlockPos plus(BlockPos other) {
        return offset(other.x, other.y, other.z);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        // Plain int addition, so a coordinate past Integer.MAX_VALUE wraps around.
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** The neighbour one step towards {@code direction}, at the same height. */
    public BlockPos towards(Direction direction) {
        // y is kept, so (3, 64, 5) towards NORTH is (3, 64, 4).
        return offset(direction.dx(), 0, direction.dz());
    }

    @Override
    public int compareTo(BlockPos other) {
        return ORDER.compare(this, other);
    }
}
