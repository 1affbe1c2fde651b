package telretra.compat.canvas;

/**
 * The traversal step that moves focus to a widget: Tab forward and back, or an arrow key.
 * A {@code null} move means the focus was given without traversal.
 */
public enum FocusMove {
    NEXT,
    PREVIOUS,
    LEFT,
    RIGHT,
    UP,
    DOWN
}
