package telretra.editor.gui;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.KeyInput;
import telretra.compat.canvas.MouseInput;
import telretra.compat.canvas.Narration;

/**
 * A focusable, vertically scrolling, word-wrapping text block with a slim {@link ScrollBar}.
 *
 * <p>The text wraps to the widget's width and is scrolled by a pixel-measured offset, so a block
 * taller than the widget can still be read in full.
 */
public final class ScrollText extends AbstractTelretraWidget {

    private static final int PADDING = 4;
    private static final int SCROLL_RATE = 9;
    private static final class_2960 FRAME = new class_2960("widget/text_field");
    private static final class_2960 FRAME_FOCUSED = new class_2960("widget/text_field_highlighted");

    private final class_2561 message;
    private final WrappedText text;
    private final ScrollBar bar = new ScrollBar(SCROLL_RATE);

    /**
     * @param x the left edge, in pixels
     * @param y the top edge, in pixels
     * @param width the width, in pixels
     * @param height the height, in pixels
     * @param message the text, also narrated as the widget's title
     * @param font the font to measure and draw with
     */
    public ScrollText(final int x, final int y, final int width, final int height, final class_2561 message, final class_327 font) {
        super(x, y, width, height);
        this.message = message;
        // Wraps inside the padding on both sides, so the text is 8 pixels narrower than the
        // widget.
        this.text = new WrappedText(0, 0, message, font).setMaxWidth(width - PADDING * 2);
        // The bar sits just right of the widget, and the scrolled height includes the top and
        // bottom padding.
        this.bar.place(x + width, y, height, this.text.height() + PADDING * 2);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    protected boolean isInside(final double pointX, final double pointY) {
        // Let a wheel landing on the scroller track route here too.
        return pointX >= this.x() && pointY >= this.y() && pointX < this.right() + ScrollBar.WIDTH && pointY < this.bottom();
    }

    @Override
    protected void renderWidget(final Canvas canvas, final int mouseX, final int mouseY, final float partialTick) {
        canvas.sprite(this.isFocused() ? FRAME_FOCUSED : FRAME, this.x(), this.y(), this.width(), this.height());
        // Clips one pixel inside the frame so scrolled text never draws over the border.
        canvas.clip(this.x() + 1, this.y() + 1, this.right() - 1, this.bottom() - 1);
        canvas.push();
        // Shifts the text up by the offset; the push and pop keep this shift from reaching the bar
        // drawn afterwards.
        canvas.translate(0.0F, (float) -this.bar.amount());
        this.text.setPosition(this.x() + PADDING, this.y() + PADDING);
        this.text.render(canvas, mouseX, mouseY, partialTick);
        canvas.pop();
        canvas.unclip();
        this.bar.draw(canvas, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(final MouseInput input) {
        // The bar gets the press first, so a press on the scroller starts a drag rather than only
        // focusing the widget.
        return this.bar.press(input) || input.isLeft() && this.bounds().contains(input.x(), input.y());
    }

    @Override
    public boolean mouseReleased(final MouseInput input) {
        return this.bar.release();
    }

    @Override
    public boolean mouseDragged(final MouseInput input, final double dx, final double dy) {
        return this.bar.drag(input, dy);
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double horizontal, final double vertical) {
        // The wheel delta is negated: a positive value scrolls toward the top.
        this.bar.scrollBy(-vertical);
        // Always consumed, even at either end of the range, so the wheel does not fall through to
        // widgets behind.
        return true;
    }

    @Override
    public boolean keyPressed(final KeyInput input) {
        if (!input.isUp() && !input.isDown()) {
            return false;
        }
        final double before = this.bar.amount();
        this.bar.scrollBy(input.isUp() ? -1.0D : 1.0D);
        // Reports the key as handled only when the offset actually moved, so at either end the
        // arrow key can pass on.
        return Double.compare(this.bar.amount(), before) != 0;
    }

    @Override
    protected void narrateWidget(final Narration out) {
        out.add(Narration.Kind.TITLE, this.message);
    }
}
