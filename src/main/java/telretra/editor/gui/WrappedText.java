/*
 * Wraps a message to a width limit, optionally capping the row count with a trailing ellipsis, and
 * draws the rows in white with a shadow, left-aligned or centred. The wrapped rows are built
 * lazily by lines() and cached until a setter that affects wrapping clears the cache, and width()
 * and height() are derived from those rows, so the size follows the current message and limits.
 * When focusable, the label gains padding on every side, takes left clicks over it, draws a white
 * outline while focused and narrates its message as a title.
 */
package telretra.editor.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.MouseInput;
import telretra.compat.canvas.Narration;
import telretra.compat.text.Texts;

/**
 * A word-wrapping, optionally centred text label.
 */
public class WrappedText extends AbstractTelretraWidget {

    private static final int LINE_HEIGHT = 9;
    private static final int PADDING = 4;
    private static final int WHITE = 0xFFFFFFFF;
    private static final class_2561 ELLIPSIS = Texts.literal("...");

    private record Line(class_5481 text, int width) {}

    private final class_327 font;
    private class_2561 message;
    /**
     * Integer.MAX_VALUE marks no width limit; split and textWidth test for it so padding is only
     * taken off a real limit.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxRows = Integer.MAX_VALUE;
    private boolean centered;
    private boolean focusable;
    /**
     * Wrapped rows, null until lines() first builds them; each setter that changes the message,
     * width, row cap or padding resets this to null.
     */
    private @Nullable List<Line> lines;

    public WrappedText(final int x, final int y, final class_2561 message, final class_327 font) {
        super(x, y, 0, 0);
        this.font = font;
        this.message = message;
    }

    public WrappedText setMaxWidth(final int maxWidth) {
        this.maxWidth = maxWidth;
        this.lines = null;
        return this;
    }

    public WrappedText setMaxRows(final int maxRows) {
        this.maxRows = maxRows;
        this.lines = null;
        return this;
    }

    public WrappedText setCentered(final boolean centered) {
        this.centered = centered;
        return this;
    }

    public WrappedText setFocusable(final boolean focusable) {
        this.focusable = focusable;
        // Focusability decides the padding, which narrows the wrap width, so cached rows must be
        // rebuilt.
        this.lines = null;
        return this;
    }

    public class_2561 getMessage() {
        return this.message;
    }

    public void setMessage(final class_2561 message) {
        this.message = message;
        this.lines = null;
    }

    private int padding() {
        return this.focusable ? PADDING : 0;
    }

    private List<Line> lines() {
        List<Line> cached = this.lines;
        if (cached == null) {
            cached = this.split();
            this.lines = cached;
        }
        return cached;
    }

    private List<Line> split() {
        // Example: maxWidth 100 on a focusable label gives padding 4 on each side, so text wraps
        // at 92 pixels.
        final int wrapAt = this.maxWidth == Integer.MAX_VALUE ? this.maxWidth : this.maxWidth - this.padding() * 2;
        final List<class_5348> parts = this.font.method_27527().method_27495(this.message, wrapAt, class_2583.field_24360);
        final int rows = Math.min(parts.size(), this.maxRows);
        final List<Line> result = new ArrayList<>(rows);
        for (int i = 0; i < rows; i++) {
            class_5348 part = parts.get(i);
            // When rows are cut off, shorten the last shown row and append an ellipsis in the
            // message's style.
            if (i == rows - 1 && rows == this.maxRows && rows != parts.size()) {
                final class_5348 clipped = this.font.method_1714(part, this.font.method_27525(part) - this.font.method_27525(ELLIPSIS));
                part = class_5348.method_29433(new class_5348[]{clipped,
                        ELLIPSIS.method_27661().method_27696(this.message.method_10866())});
            }
            final class_5481 text = class_2477.method_10517().method_30934(part);
            result.add(new Line(text, this.font.method_30880(text)));
        }
        return result;
    }

    private int textWidth() {
        int widest = 0;
        for (final Line line : this.lines()) {
            widest = Math.max(widest, line.width());
        }
        // Caps the reported text width at the wrap width, the same bound split wrapped to.
        return Math.min(widest, this.maxWidth == Integer.MAX_VALUE ? widest : this.maxWidth - this.padding() * 2);
    }

    @Override
    public int width() {
        // A focusable label with a width limit reports the whole maxWidth, so its outline and
        // click area span the full limit rather than only the widest row.
        if (this.focusable && this.maxWidth != Integer.MAX_VALUE) {
            return this.maxWidth;
        }
        return this.textWidth() + this.padding() * 2;
    }

    @Override
    public int height() {
        // Each row takes a fixed 9 pixels; example: three rows with padding 4 give 27 + 8 = 35.
        return this.lines().size() * LINE_HEIGHT + this.padding() * 2;
    }

    @Override
    public boolean isActive() {
        return this.isVisible() && this.focusable;
    }

    @Override
    public boolean isFocusable() {
        return this.focusable;
    }

    @Override
    public boolean mouseClicked(final MouseInput input) {
        return this.isActive() && input.isLeft() && this.isMouseOver(input.x(), input.y());
    }

    @Override
    protected void renderWidget(final Canvas canvas, final int mouseX, final int mouseY, final float partialTick) {
        if (this.isFocused()) {
            canvas.outline(this.x(), this.y(), this.width(), this.height(), WHITE);
        }
        int top = this.y() + this.padding();
        for (final Line line : this.lines()) {
            // Centring uses width(), which includes padding, so rows centre in the whole box;
            // example: width 100 and a 60-pixel row start 20 pixels in.
            final int left = this.centered ? this.x() + this.width() / 2 - line.width() / 2 : this.x() + this.padding();
            canvas.text(this.font, line.text(), left, top, WHITE, true);
            top += LINE_HEIGHT;
        }
    }

    @Override
    protected void narrateWidget(final Narration out) {
        if (this.focusable) {
            out.add(Narration.Kind.TITLE, this.message);
        }
    }
}
