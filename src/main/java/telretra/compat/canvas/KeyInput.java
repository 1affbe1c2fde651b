package telretra.compat.canvas;

/**
 * A key press with GLFW codes. Modifier bits are shift 1, control 2, alt 4 and super 8;
 * {@code shortcutMask} is the bit of the platform's shortcut key.
 */
public record KeyInput(int key, int scancode, int modifiers, int shortcutMask) {

    /**
     * Bit 1 of the modifiers; any other bits set do not matter.
     */
    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & 2) != 0;
    }

    public boolean hasShortcutDown() {
        // With a shortcutMask of 0 this is always false.
        return (modifiers & shortcutMask) != 0;
    }

    public boolean isLeft() {
        return key == 263;
    }

    public boolean isRight() {
        return key == 262;
    }

    public boolean isUp() {
        return key == 265;
    }

    public boolean isDown() {
        return key == 264;
    }

    /** Tab. */
    public boolean isCycleFocus() {
        return key == 258;
    }

    /** Enter, Space or keypad Enter: the keys that press a focused button. */
    public boolean isSelection() {
        return key == 257 || key == 32 || key == 335;
    }

    /** The digit 0 to 9 of a number-row key, otherwise -1. */
    public int digit() {
        // GLFW gives the number-row keys the ASCII digit codes, so 53 gives 5. Keypad digits have
        // other codes and give -1.
        return key >= 48 && key <= 57 ? key - 48 : -1;
    }
}
