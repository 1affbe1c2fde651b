package telretra.editor.gui;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_5348;

import telretra.compat.canvas.Canvas;
import telretra.compat.text.Texts;

/**
 * A line of text in a form layout.
 *
 * <p>A message wider than the cap is elided with an ellipsis rather than wrapped.
 */
public final class Label extends AbstractTelretraWidget {

    private static final int WHITE = 0xFFFFFFFF;

    /** One text line; rows and boxes both centre on this. */
    private static final int LINE_HEIGHT = 9;

    private static final class_2561 ELLIPSIS = Texts.literal("...");

    private final class_327 font;

    private class_2561 message;
    private int maxWidth;

    /** Sized to the text; a layout that needs to stretch one gives it a height of its own. */
    public Label(int x, int y, class_2561 message, class_327 font) {
        // Measured once here, with no cap, before any setMaxWidth.
        this(x, y, font.method_30880(message.method_30937()), LINE_HEIGHT, message, font);
    }

    public Label(int x, int y, int width, int height, class_2561 message, class_327 font) {
        super(x, y, width, height);
        this.font = font;
        this.message = message;
        // Inactive, so it takes no pointer input and isMouseOver is always false.
        setActive(false);
    }

    public class_2561 getMessage() {
        return message;
    }

    public void setMessage(class_2561 message) {
        this.message = message;
        fit();
    }

    /** Caps the width so the text elides when it would not fit; zero means no cap. */
    public Label setMaxWidth(int maxWidth) {
        // Zero or a negative value removes the cap.
        this.maxWidth = maxWidth;
        fit();
        return this;
    }

    /** Sizes the widget to its text, no wider than the cap when one is set. */
    private void fit() {
        int text = font.method_30880(message.method_30937());
        // Only the width is refitted; the height the layout gave stays.
        setSize(maxWidth > 0 ? Math.min(maxWidth, text) : text, height());
    }

    @Override
    protected void renderWidget(Canvas canvas, int mouseX, int mouseY, float tickDelta) {
        // Without a cap the width already equals the text width, so this branch never elides.
        int limit = maxWidth > 0 ? maxWidth : width();
        int top = y() + (height() - LINE_HEIGHT) / 2;
        if (font.method_27525(message) > limit) {
            // Cut short enough to leave room for the ellipsis.
            class_5348 cut = font.method_1714(message, limit - font.method_27525(ELLIPSIS));
            canvas.text(font, class_2477.method_10517().method_30934(
                    class_5348.method_29433(cut, ELLIPSIS)), x(), top, WHITE, true);
        } else {
            canvas.text(font, message.method_30937(), x(), top, WHITE, true);
        }
    }
}
