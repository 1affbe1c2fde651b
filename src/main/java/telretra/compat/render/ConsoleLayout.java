package telretra.compat.render;

/** Where each line of a console sits above the block: the newest lowest, the rest stacked upwards. */
public final class ConsoleLayout {

    /** Height of the bottom line above the block origin. */
    private static final double BASE = 1.0;

    /** Vertical step between stacked lines. */
    private static final double STEP = 0.25;

    /**
     * Only static methods.
     */
    private ConsoleLayout() {}

    /** The height of line {@code index} of {@code total}. */
    public static double height(int index, int total) {
        // With total 3, index 2 (the newest) sits at 1.0 and index 0 at 1.5.
        return BASE + STEP * (total - 1 - index);
    }
}
