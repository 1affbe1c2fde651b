package telretra.editor.screen;

/// The split view's geometry: the blocks take a share of the width, in permille, left of the
/// text, with a two-pixel divider between them
final class SplitLayout {
    /// The narrowest each pane may be, in pixels
    static final int MIN_PANE = 120;
    /// Two presses on the divider within this many milliseconds reset it
    static final long DOUBLE_CLICK_MS = 400;
    /// How near the divider, in pixels, a press grabs it
    static final int GRAB = 3;

    private SplitLayout() {
    }

    /// @return whether both panes fit at this share
    static boolean fits(final int blocksLeft, final int textRight, final int permille) {
        final int right = SplitLayout.blocksRight(blocksLeft, textRight, permille);
        // The text pane starts two pixels right of the blocks' edge, past the divider, so its
        // width loses those two pixels.
        return right - blocksLeft >= SplitLayout.MIN_PANE && textRight - right - 2 >= SplitLayout.MIN_PANE;
    }

    /// @return the blocks pane's right edge at this share
    static int blocksRight(final int blocksLeft, final int textRight, final int permille) {
        // The share is clamped to 0..1000 first. With blocksLeft 100, textRight 1100 and 400
        // permille, the edge is 100 + 1000 * 400 / 1000 = 500.
        return blocksLeft + (textRight - blocksLeft) * Math.max(0, Math.min(1000, permille)) / 1000;
    }

    /// @return whether `x` is on the divider at `blocksRight`
    static boolean onBorder(final int x, final int blocksRight) {
        // The grab zone reaches GRAB pixels beyond each side of the two-pixel divider.
        return x >= blocksRight - SplitLayout.GRAB && x <= blocksRight + 2 + SplitLayout.GRAB;
    }

    /// @return whether a press at `now` follows one at `lastPress` closely enough to be a double press
    static boolean doubleClick(final long lastPress, final long now) {
        // A negative lastPress means no earlier press, so a first press never counts as double.
        return lastPress >= 0 && now - lastPress <= SplitLayout.DOUBLE_CLICK_MS;
    }

    /// @return the share that puts the divider at `x`, kept so both panes fit
    static int permilleAt(final int blocksLeft, final int textRight, final int x) {
        final int width = Math.max(1, textRight - blocksLeft);
        // For width 1000 the share stays within 120..878. When the width is too narrow for both
        // panes, the min and max pin both bounds to 500, centring the divider.
        final int low = Math.min(500, SplitLayout.MIN_PANE * 1000 / width);
        final int high = Math.max(500, 1000 - (SplitLayout.MIN_PANE + 2) * 1000 / width);
        return Math.max(low, Math.min(high, (x - blocksLeft) * 1000 / width));
    }
}
