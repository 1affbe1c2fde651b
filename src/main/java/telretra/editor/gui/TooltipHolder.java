package telretra.editor.gui;

import net.minecraft.class_2561;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Bounds;
import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.Narration;

/**
 * Owns a widget's tooltip text and hover delay, and draws the tooltip when due.
 *
 * <p>A widget keeps one of these and forwards its hover state each frame.
 */
public final class TooltipHolder {

    private static final int WRAP = 170;

    private @Nullable class_2561 message;

    private @Nullable class_2561 narration;
    private long delayMillis;
    private long displayStart;
    private boolean wasDisplayed;

    /** Sets a tooltip whose narration is the same text. */
    public void set(@Nullable final class_2561 message) {
        this.set(message, message);
    }

    /** Sets a tooltip whose shown and narrated text differ. */
    public void set(@Nullable final class_2561 message, @Nullable final class_2561 narration) {
        this.message = message;
        this.narration = narration;
    }

    /** The tooltip's text, or {@code null} when none is set. */
    public @Nullable class_2561 get() {
        return this.message;
    }

    /** Sets how long the widget must be hovered before the tooltip shows. */
    public void setDelayMillis(final long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Shows the tooltip once the widget has been hovered or keyboard-focused long enough.
     *
     * @param canvas the canvas to draw through
     * @param mouseX the pointer x
     * @param mouseY the pointer y
     * @param hovered whether the pointer rests on the widget
     * @param focused whether the widget holds focus
     * @param widget the widget's bounds, used to place the tooltip beside it
     */
    public void refresh(final Canvas canvas, final int mouseX, final int mouseY,
            final boolean hovered, final boolean focused, final Bounds widget) {
        // Read once into a local so the null check and the draw below see the same text.
        final class_2561 text = this.message;
        if (text == null) {
            // Clearing the flag makes the delay start over once a tooltip is set again.
            this.wasDisplayed = false;
            return;
        }
        // Focus only shows the tooltip while the canvas reports keyboard navigation; hover alone
        // always counts.
        final boolean shouldDisplay = hovered || focused && canvas.keyboardNavigation();
        if (shouldDisplay != this.wasDisplayed) {
            if (shouldDisplay) {
                // The delay restarts each time the tooltip goes from hidden to shown, not while it
                // stays shown.
                this.displayStart = canvas.millis();
            }
            this.wasDisplayed = shouldDisplay;
        }
        // Strictly greater, so a zero delay still needs at least one millisecond of hovering.
        if (shouldDisplay && canvas.millis() - this.displayStart > this.delayMillis) {
            // Wraps the tooltip at 170 pixels.
            canvas.widgetTooltip(canvas.font(), canvas.font().method_1728(text, WRAP), widget,
                    mouseX, mouseY, hovered, focused);
        }
    }

    /** Contributes the tooltip's narration, if any. */
    public void narrate(final Narration out) {
        final class_2561 text = this.narration;
        if (text != null) {
            out.add(Narration.Kind.HINT, text);
        }
    }
}
