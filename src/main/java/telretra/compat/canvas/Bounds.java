package telretra.compat.canvas;

/**
 * A widget's box in GUI pixels; the right and bottom edges are outside, as in {@link Frame}.
 */
public record Bounds(int x, int y, int width, int height) {

    public int bottom() {
        return y + height;
    }

    /** True when the point lies in the half-open box {@code [x, x+width) x [y, y+height)}. */
    public boolean contains(double px, double py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
