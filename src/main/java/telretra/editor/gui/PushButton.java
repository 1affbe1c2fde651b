package telretra.editor.gui;

import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5244;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.KeyInput;
import telretra.compat.canvas.MouseInput;
import telretra.compat.canvas.Narration;
import telretra.compat.text.Texts;

/**
 * An in-canvas button that fills any rectangle it is given.
 */
public class PushButton extends AbstractTelretraWidget {

    public static final int DEFAULT_HEIGHT = 20;

    private static final int DEFAULT_WIDTH = 150;

    private static final int TEXT_MARGIN = 2;

    /** The grey applied to a disabled button's label. */
    private static final int DISABLED_COLOUR = 0xFFA0A0A0;

    private static final class_2960 SPRITE = new class_2960("widget/button");
    private static final class_2960 SPRITE_DISABLED = new class_2960("widget/button_disabled");
    private static final class_2960 SPRITE_HIGHLIGHTED = new class_2960("widget/button_highlighted");

    private Runnable onPress = () -> {};

    private class_2561 message;

    /** Kept so disabling a button does not throw its label away. */
    private class_2561 disabledMessage;

    /** If set, added to the narration after the label. */
    @Nullable private class_2561 narrationSuffix;

    private PushButton(int x, int y, int width, int height, class_2561 message, Runnable onPress) {
        this(x, y, width, height, message);
        // The callback is set only here, so subclasses on the protected constructor keep the no-op
        // and override onPress instead.
        this.onPress = onPress;
    }

    /**
     * For a subclass that does more than call back — the recipes screen's icon selects its
     * recipe.
     */
    protected PushButton(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
        this.message = message;
        // The greyed copy is made from a copy of the message, so the active label keeps its style.
        this.disabledMessage = grey(message);
    }

    public static Builder builder(class_2561 message, Runnable onPress) {
        return new Builder(message, onPress);
    }

    private static class_2561 grey(class_2561 message) {
        return class_2564.method_10889(message.method_27661(), class_2583.field_24360.method_36139(DISABLED_COLOUR));
    }

    public class_2561 getMessage() {
        // The label chosen follows the current active state, every time it is read.
        return isActive() ? message : disabledMessage;
    }

    public void setMessage(class_2561 message) {
        this.message = message;
        // Regenerated together so the active and disabled labels never fall out of step.
        this.disabledMessage = grey(message);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    protected final void renderWidget(Canvas canvas, int mouseX, int mouseY, float tickDelta) {
        // Subclasses override renderContents; this stays final so the cursor feedback always
        // follows.
        renderContents(canvas);
        // The cursor shows whether the hovered button can be pressed.
        if (isHovered()) canvas.cursor(isActive() ? Canvas.Cursor.HAND : Canvas.Cursor.NOT_ALLOWED);
    }

    /**
     * Draws the sprite and the label, scrolling the label when it does not fit.
     */
    protected void renderContents(Canvas canvas) {
        renderSprite(canvas, isHoveredOrFocused());

        // A long label scrolls within the button rather than spilling across the panel.
        class_2561 label = getMessage();
        canvas.scrollingText(label, x() + TEXT_MARGIN, right() - TEXT_MARGIN, y(), bottom());
    }

    /** The standard button tile in the state the caller already worked out. */
    protected final void renderSprite(Canvas canvas, boolean highlighted) {
        class_2960 tile;
        // Disabled always uses the disabled tile, whatever is asked for highlighting.
        if (isActive()) tile = highlighted ? SPRITE_HIGHLIGHTED : SPRITE;
        else tile = SPRITE_DISABLED;
        canvas.sprite(tile, x(), y(), width(), height());
    }

    @Override
    public boolean mouseClicked(MouseInput input) {
        // isMouseOver checks activity again; the early test here reads more clearly.
        if (isActive() && input.isLeft() && isMouseOver(input.x(), input.y())) {
            press(input.hasShiftDown());
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyInput input) {
        // The shift state goes through for keyboard selection too.
        if (isActive() && input.isSelection()) {
            press(input.hasShiftDown());
            return true;
        }
        return false;
    }

    private void press(boolean shift) {
        // The click sounds before the action, so it plays even if the action closes the screen.
        host().playClick();
        onPress(shift);
    }

    /**
     * Called on click and on key selection. Left alone, it runs the plain callback; an
     * override can act on whether shift was held.
     */
    protected void onPress(boolean shift) {
        onPress.run();
    }

    @Override
    protected void narrateWidget(Narration out) {
        class_2561 title = Texts.translatable("gui.narrate.button", getMessage());

        if (narrationSuffix != null) {
            // Joins the label and suffix with the separator.
            title = Texts.empty().method_10852(title).method_10852(class_5244.field_33850).method_10852(narrationSuffix);
        }

        out.add(Narration.Kind.TITLE, title);
        // Disabled buttons say what they are but give no hint on how to use them.
        if (isActive()) {
            out.add(Narration.Kind.USAGE,
                    Texts.translatable(isFocused() ? "narration.button.usage.focused" : "narration.button.usage.hovered"));
        }
    }

    public static final class Builder {

        private final class_2561 message;
        private final Runnable onPress;

        private int x;
        private int y;
        private int width = DEFAULT_WIDTH;
        private int height = DEFAULT_HEIGHT;
        @Nullable private class_2561 tooltip;

        private @Nullable class_2561 narrationSuffix;

        private Builder(class_2561 message, Runnable onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;

            return this;
        }

        public Builder tooltip(@Nullable class_2561 tooltip) {
            this.tooltip = tooltip;

            return this;
        }

        public Builder narrationSuffix(@Nullable class_2561 narrationSuffix) {
            this.narrationSuffix = narrationSuffix;

            return this;
        }

        public PushButton build() {
            // The default position is 0,0 and the default size is 150 by 20 unless bounds is
            // called.
            PushButton button = new PushButton(x, y, width, height, message, onPress);

            button.setTooltip(tooltip);
            button.narrationSuffix = narrationSuffix;

            return button;
        }
    }
}
