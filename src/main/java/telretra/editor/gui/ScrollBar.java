package telretra.editor.gui;

import net.minecraft.class_2960;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.MouseInput;

/**
 * A slim vertical scroll bar owned by a scrollable pane.
 *
 * <p>The bar tracks a pixel-measured scroll {@linkplain #amount() offset} over some content and
 * draws a draggable scroller for it.
 */
final class ScrollBar {

    /** The rendered width of the bar, in pixels. */
    static final int WIDTH = 6;
    /**
     * The scroller never shrinks below this, even when the content is many times taller than the
     * view.
     */
    private static final int SCROLLER_MIN_HEIGHT = 32;
    /**
     * Keeps a proportional scroller this far short of the full track so it never fills the whole
     * bar.
     */
    private static final int SCROLLER_MARGIN = 8;
    private static final class_2960 SCROLLER = new class_2960("widget/scroller");
    private static final class_2960 BACKGROUND = new class_2960("widget/scroller_background");

    private final int rate;
    private double amount;
    private boolean dragging;

    private int x;
    private int top;
    private int height;
    private int contentHeight;

    /**
     * @param rate how far, in pixels, each scroll notch moves the content
     */
    ScrollBar(final int rate) {
        this.rate = rate;
    }

    /**
     * Positions the bar over a pane's content, clamping the offset into the new range.
     *
     * @param x the x of the bar's track
     * @param top the y of the bar's top
     * @param height the visible height the bar sits beside
     * @param contentHeight the total height of the content being scrolled
     */
    void place(final int x, final int top, final int height, final int contentHeight) {
        this.x = x;
        this.top = top;
        this.height = height;
        this.contentHeight = contentHeight;
        // Re-clamps the kept offset, so shrinking content or growing the view pulls the offset
        // back into range instead of leaving it past the end.
        this.set(this.amount);
    }

    /** The current scroll offset, in pixels. */
    double amount() {
        return this.amount;
    }

    /** Sets the scroll offset, clamping it into the scrollable range. */
    void set(final double amount) {
        // The inner min runs first, so when max() is zero the result is zero whatever amount is
        // given.
        this.amount = Math.max(0.0D, Math.min(amount, this.max()));
    }

    /** How far, in pixels, each scroll notch moves the content. */
    int rate() {
        return this.rate;
    }

    /** Scrolls by {@code notches} notches of {@link #rate()} pixels each (negative moves up). */
    void scrollBy(final double notches) {
        this.set(this.amount + notches * this.rate);
    }

    /** The largest scroll offset &ndash; zero whenever the content fits. */
    int max() {
        // Content of 300 in a 100-pixel view gives 200; content of 80 gives 0, which draw, press
        // and scrollerY treat as nothing to scroll.
        return Math.max(0, this.contentHeight - this.height);
    }

    private int scrollerHeight() {
        // Floors the divisor at one so empty or zero-height content cannot divide by zero.
        final int tall = Math.max(1, this.contentHeight);
        // The view's share of the content scaled onto the track, e.g. a 100-pixel view over 400
        // pixels of content gives 25, which the next line lifts to the 32 minimum.
        final int proportional = (int) ((float) (this.height * this.height) / tall);
        return Math.max(SCROLLER_MIN_HEIGHT, Math.min(proportional, this.height - SCROLLER_MARGIN));
    }

    private int scrollerY() {
        // Maps the offset linearly onto the free track; the max() check avoids a division by zero
        // when the content fits. The offset is truncated to an int before multiplying.
        return this.max() == 0 ? this.top : Math.max(this.top, (int) this.amount * (this.height - this.scrollerHeight()) / this.max() + this.top);
    }

    /** Whether the point lies over the bar itself. */
    boolean isOver(final double mouseX, final double mouseY) {
        return mouseX >= this.x && mouseX <= this.x + WIDTH && mouseY >= this.top && mouseY < this.top + this.height;
    }

    /**
     * Draws the background track and scroller, and shows a hand cursor while hovered or a resize
     * cursor while dragging.
     *
     * <p>Draws nothing when the content fits.
     *
     * @param canvas the canvas to draw through
     * @param mouseX the pointer x
     * @param mouseY the pointer y
     */
    void draw(final Canvas canvas, final int mouseX, final int mouseY) {
        if (this.max() == 0) {
            return;
        }
        canvas.sprite(BACKGROUND, this.x, this.top, WIDTH, this.height);
        canvas.sprite(SCROLLER, this.x, this.scrollerY(), WIDTH, this.scrollerHeight());
        if (this.isOver(mouseX, mouseY)) {
            canvas.cursor(this.dragging ? Canvas.Cursor.RESIZE_VERTICAL : Canvas.Cursor.HAND);
        }
    }

    /**
     * Starts a drag when a left press lands on the bar.
     *
     * @return {@code true} when the press was consumed
     */
    boolean press(final MouseInput input) {
        // Recomputed on every press, so any press that misses the bar also ends a drag still
        // marked as running.
        this.dragging = this.max() > 0 && input.isLeft() && this.isOver(input.x(), input.y());
        return this.dragging;
    }

    /**
     * Moves the scroll offset by a drag, mapping the pointer's vertical movement onto the content.
     *
     * @param input the pointer position
     * @param dy the vertical movement of the drag
     * @return {@code true} when a drag was in progress
     */
    boolean drag(final MouseInput input, final double dy) {
        if (!this.dragging) {
            return false;
        }
        // A pointer above or below the track snaps straight to the first or last offset rather
        // than following the drag delta.
        if (input.y() < this.top) {
            this.set(0.0D);
        } else if (input.y() > this.top + this.height) {
            this.set(this.max());
        } else {
            // Scales pointer movement so dragging the scroller across its free track covers the
            // whole offset range, never less than one pixel of content per pixel of drag.
            final double most = Math.max(1, this.max());
            final double scale = Math.max(1.0D, most / (this.height - this.scrollerHeight()));
            this.set(this.amount + dy * scale);
        }
        return true;
    }

    /** Ends a drag. */
    boolean release() {
        final boolean was = this.dragging;
        this.dragging = false;
        return was;
    }
}
