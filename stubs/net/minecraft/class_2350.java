// Stands in for Minecraft's Direction (Yarn util.math.Direction, Mojang Direction).
package net.minecraft;

import java.util.Locale;

public enum class_2350 {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    // The intermediary names; the constants keep the real names because callers read name().
    public static final class_2350 field_11033 = DOWN;
    public static final class_2350 field_11036 = UP;
    public static final class_2350 field_11035 = SOUTH;
    public static final class_2350 field_11039 = WEST;

    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;

    class_2350(int offsetX, int offsetY, int offsetZ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    public class_2350 method_10153() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    int offsetX() {
        return this.offsetX;
    }

    int offsetY() {
        return this.offsetY;
    }

    int offsetZ() {
        return this.offsetZ;
    }

    /** The lower-case name a block-state property shows. */
    @Override
    public String toString() {
        return this.name().toLowerCase(Locale.ROOT);
    }
}
