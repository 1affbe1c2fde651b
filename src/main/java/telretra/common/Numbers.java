package telretra.common;

/** Small number helpers shared by the server and the editor. */
public final class Numbers {

    private Numbers() {}

    /** {@code value} held within {@code min..max}; callers pass {@code min <= max}. */
    public static int clamp(long value, int min, int max) {
        // Math.clamp throws IllegalArgumentException when min exceeds max. A long beyond int range
        // comes back as the nearer bound.
        return Math.clamp(value, min, max);
    }
}
