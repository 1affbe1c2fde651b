package telretra.compat.canvas;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_342;

/**
 * An editable text box that delegates typing, cursor and selection handling
 * to the engine's own text field. It starts hidden.
 */
public final class TextField {
    /**
     * The engine field owns the value, cursor and selection; this class only configures it and
     * reads from it.
     */
    private final class_342 box;

    /**
     * @param font      the font to draw with
     * @param x         the left edge
     * @param y         the top edge
     * @param width     the width
     * @param height    the height
     * @param narration what assistive tech should say for this field
     * @param maxLength the longest value the engine will hold
     * @param onChange  called with the new value when it changes
     */
    public TextField(class_327 font, int x, int y, int width, int height, class_2561 narration,
                     int maxLength, Consumer<String> onChange) {
        box = new class_342(font, x, y, width, height, narration);
        // The length limit is set before the responder, so the limit does not report a change.
        box.method_1880(maxLength);
        box.method_1863(onChange);
        // Hidden until setVisible(true) is called.
        box.method_1862(false);
    }

    /**
     * Package-private so the canvas layer can add the engine widget to a screen.
     */
    class_342 box() {
        return box;
    }

    public String getValue() {
        return box.method_1882();
    }

    /** Replaces the value. */
    public void setValue(String value) {
        box.method_1852(value);
    }

    /** Replaces what assistive tech says for this field. */
    public void setNarration(class_2561 narration) {
        box.method_25355(narration);
    }

    /**
     * Moves the box sideways and sets its width, leaving its height unchanged.
     */
    public void setHorizontal(int x, int width) {
        box.method_16872(x);
        box.method_25358(width);
    }

    public void setVisible(boolean visible) {
        box.method_1862(visible);
    }
}
