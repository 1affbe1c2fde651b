// Stands in for Minecraft's BlockHitResult (Yarn util.hit.BlockHitResult, Mojang BlockHitResult).
package net.minecraft;

public class class_3965 {
    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;

    /** A hit at {@code pos} on the {@code side} face of the block at {@code blockPos}. */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        // insideBlock is dropped here; the real hit keeps it.
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
    }

    class_2350 side() {
        return this.side;
    }

    class_2338 blockPos() {
        return this.blockPos;
    }
}
