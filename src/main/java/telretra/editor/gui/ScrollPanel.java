package telretra.editor.gui;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.FocusMove;
import telretra.compat.canvas.Host;
import telretra.compat.canvas.KeyInput;
import telretra.compat.canvas.MouseInput;
import telretra.compat.canvas.Narration;
import telretra.compat.canvas.TelretraWidget;

/**
 * A fixed-height window onto a {@link LinearBox} taller than it, with a {@link ScrollBar} at its
 * right. The keyboard focus moves through the box's widgets, and the focused one is kept in
 * view.
 */
public final class ScrollPanel extends AbstractTelretraWidget {

    private static final int SCROLL_RATE = 12;

    private final ScrollBar bar = new ScrollBar(SCROLL_RATE);
    private LinearBox content;
    private int minWidth;

    /**
     * @param content the widgets shown
     * @param height the window's height, in pixels
     */
    public ScrollPanel(final LinearBox content, final int height) {
        // The first width is the content's plus the bar. arrange widens the column to the minimum
        // width.
        super(0, 0, content.width() + ScrollBar.WIDTH, height);
        this.content = content;
    }

    /** @param width the narrowest the content column may be, in pixels */
    public void setMinWidth(final int width) {
        this.minWidth = width;
        this.arrange(this.x(), this.y());
    }

    /** Places the window's top left corner and lays out the content and the bar. */
    public void arrange(final int x, final int y) {
        this.setPosition(x, y);
        this.content.setPosition(x, y);
        // The column is at least the minimum width. The bar sits just right of it and is given the
        // content's height as the range to scroll.
        final int column = Math.max(this.minWidth, this.content.width());
        this.setSize(column + ScrollBar.WIDTH, this.height());
        this.bar.place(x + column, y, this.height(), this.content.height());
    }

    /** @return the scroll offset, in pixels */
    public double scroll() {
        return this.bar.amount();
    }

    /** Restores a scroll offset. */
    public void setScroll(final double amount) {
        this.bar.set(amount);
    }

    /** Shows other content in the same window, from the top. */
    public void setContent(final LinearBox replacement) {
        // Focus is read before the old content is unfocused, so the replacement can inherit it.
        final boolean hadFocus = this.content.isFocused();
        this.content.setFocused(false, null);
        this.content = replacement;
        this.arrange(this.x(), this.y());
        // New content always starts at the top, whatever the old offset was.
        this.bar.set(0);
        if (hadFocus) {
            replacement.setFocused(true, null);
        }
    }

    /** Where focus goes when the panel is entered without a direction. */
    public void preferFocus(final TelretraWidget widget) {
        this.content.prefer(widget);
    }

    /** Focuses a widget of the content and scrolls it into view. */
    public void focus(final TelretraWidget widget) {
        if (this.content.focus(widget)) {
            this.reveal();
        }
    }

    @Override
    public void attach(final Host host) {
        super.attach(host);
        this.content.attach(host);
    }

    @Override
    public boolean isFocusable() {
        return this.content.isFocusable();
    }

    @Override
    public boolean isFocused() {
        return this.content.isFocused();
    }

    @Override
    public boolean offerFocus(final FocusMove move) {
        // An inactive panel refuses focus even when its content could take it.
        return this.isActive() && this.content.offerFocus(move);
    }

    @Override
    public void setFocused(final boolean focused, @Nullable final FocusMove via) {
        this.content.setFocused(focused, via);
        if (focused) {
            this.reveal();
        }
    }

    /** Scrolls the focused widget into the window. */
    private void reveal() {
        final TelretraWidget shown = this.content.focusedLeaf();
        if (shown == null) {
            return;
        }
        // Content is laid out from the panel's corner, so this is the widget's offset in content
        // pixels. At offset 100 and 20 tall, in a window 80 high scrolled to 0, the bottom of 120
        // scrolls the panel to 40.
        final int top = shown.bounds().y() - this.y();
        final int bottom = top + shown.bounds().height();
        // A widget above the window scrolls it to the widget's top, one below scrolls it to the
        // widget's bottom, and one already in view leaves the offset unchanged.
        if (top < this.bar.amount()) {
            this.bar.set(top);
        } else if (bottom > this.bar.amount() + this.height()) {
            this.bar.set(bottom - this.height());
        }
    }

    @Override
    protected boolean isInside(final double pointX, final double pointY) {
        // The bounds are half-open and include the bar's column.
        return pointX >= this.x() && pointY >= this.y() && pointX < this.right() && pointY < this.bottom();
    }

    @Override
    protected void renderWidget(final Canvas canvas, final int mouseX, final int mouseY, final float tickDelta) {
        // The bar is placed again each frame because the content's height may have changed.
        this.bar.place(this.right() - ScrollBar.WIDTH, this.y(), this.height(), this.content.height());
        // The clip leaves out the bar's column, so content cannot draw over it.
        canvas.clip(this.x(), this.y(), this.right() - ScrollBar.WIDTH, this.bottom());
        canvas.push();
        canvas.translate(0.0F, (float) -this.bar.amount());
        // The content is drawn moved up by the offset. The mouse is moved down by the same amount,
        // so hovering tests in content pixels.
        this.content.render(canvas, mouseX, mouseY + (int) this.bar.amount(), tickDelta);
        canvas.pop();
        canvas.unclip();
        this.bar.draw(canvas, mouseX, mouseY);
    }

    private MouseInput shifted(final MouseInput input) {
        // Clicks, releases and drags reach the content in content pixels, the same shift the
        // drawing uses.
        return new MouseInput(input.x(), input.y() + this.bar.amount(), input.button(), input.modifiers());
    }

    @Override
    public boolean mouseClicked(final MouseInput input) {
        // The bar takes a click before the content does.
        if (this.bar.press(input)) {
            return true;
        }
        final MouseInput inside = this.shifted(input);
        return this.content.isMouseOver(inside.x(), inside.y()) && this.content.mouseClicked(inside);
    }

    @Override
    public boolean mouseReleased(final MouseInput input) {
        // The non-short-circuit '|' lets both the bar and the content see every release.
        return this.bar.release() | this.content.mouseReleased(this.shifted(input));
    }

    @Override
    public boolean mouseDragged(final MouseInput input, final double dx, final double dy) {
        // A drag on the bar is not passed to the content.
        return this.bar.drag(input, dy) || this.content.mouseDragged(this.shifted(input), dx, dy);
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double horizontal, final double vertical) {
        // Every wheel move over the panel is consumed. The amount is negated, so a positive wheel
        // amount lowers the offset.
        this.bar.scrollBy(-vertical);
        return true;
    }

    @Override
    public boolean keyPressed(final KeyInput input) {
        return this.content.keyPressed(input);
    }

    @Override
    public Priority narrationPriority() {
        return this.content.narrationPriority();
    }

    @Override
    protected void narrateWidget(final Narration out) {
        this.content.narrate(out);
    }
}
