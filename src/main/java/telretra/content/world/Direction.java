package telretra.content.world;

import java.util.Locale;

/** The four horizontal facings. North is towards negative z, east towards positive x. */
public enum Direction {
    NORTH(0, -1),
    EAST(1, 0),
    SOUTH(0, 1),
    WEST(-1, 0);

    private final int dx;
    private final int dz;

    Direction(int dx, int dz) {
        this.dx = dx;
        this.dz = dz;
    }

    public int dx() {
        return dx;
    }

    public int dz() {
        return dz;
    }

    public Direction opposite() {
        // Relies on the constants going round in order: EAST is ordinal 1, (1 + 2) % 4 is 3, which
        // is WEST. Reordering them breaks this.
        return values()[(ordinal() + 2) % 4];
    }

    /** The saved spelling: the lower-case name. */
    public String jsonName() {
        // Locale.ROOT keeps the saved spelling the same whatever the default locale is.
        return name().toLowerCase(Locale.ROOT);
    }
}
