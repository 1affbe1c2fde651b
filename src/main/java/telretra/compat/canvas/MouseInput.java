package telretra.compat.canvas;

/**
 * A mouse button event at a GUI point, with the modifier bits {@link KeyInput} uses.
 */
public record MouseInput(double x, double y, int button, int modifiers) {

    public boolean isLeft() {
        // Button 0 is GLFW's left button; every other button gives false.
        return button == 0;
    }

    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & 2) != 0;
    }
}
