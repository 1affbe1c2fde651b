package telretra.compat.canvas;

import org.jspecify.annotations.Nullable;

/**
 * A widget as Telretra screens see it; {@link WidgetAdapter} presents it to the game. Input
 * methods answer whether they used the event.
 */
public interface TelretraWidget {
    Bounds bounds();

    boolean isVisible();

    boolean isActive();

    boolean isFocused();

    /** {@code via} is null when focus is given without traversal. */
    void setFocused(boolean focused, @Nullable FocusMove via);

    void attach(Host host);

    boolean isMouseOver(double x, double y);

    void render(Canvas canvas, int mouseX, int mouseY, float tickDelta);

    Priority narrationPriority();

    void narrate(Narration out);

    /**
     * A widget is not focusable unless it overrides this, so offerFocus declines for it.
     */
    default boolean isFocusable() {
        return false;
    }

    /**
     * Whether the widget takes focus for this move. A focused widget declines by default, so Tab
     * passes on and a declined arrow keeps focus where it is.
     */
    default boolean offerFocus(FocusMove move) {
        // An inactive or unfocusable widget never takes focus, whatever the move.
        return isFocusable() && isActive() && !isFocused();
    }

    /**
     * The input defaults all answer false, so the event is reported as unused.
     */
    default boolean mouseClicked(MouseInput input) {
        return false;
    }

    default boolean mouseReleased(MouseInput input) {
        return false;
    }

    default boolean mouseDragged(MouseInput input, double dx, double dy) {
        return false;
    }

    default boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        return false;
    }

    default boolean keyPressed(KeyInput input) {
        return false;
    }

    /** Ordered: TabBar compares them. */
    enum Priority {
        /**
         * Later constants rank higher, so FOCUSED outranks HOVERED, which outranks NONE.
         */
        NONE,
        HOVERED,
        FOCUSED
    }
}
