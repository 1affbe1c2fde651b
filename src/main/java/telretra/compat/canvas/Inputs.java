/*
 * Builds KeyInput and MouseInput values for the screen. Key events keep the modifier bits they
 * arrived with. Mouse events get their modifiers by polling the window's key state at call time.
 * Every KeyInput carries the same shortcut mask.
 */
package telretra.compat.canvas;

import net.minecraft.class_310;
import net.minecraft.class_3675;

/** Primitive-event factories keeping modifier polling out of framework code. */
final class Inputs {
    /**
     * Chosen once at class load from a static client flag; either way it is one of the modifier
     * bits built below.
     */
    private static final int SHORTCUT_MASK = class_310.field_1703 ? 1 << 3 : 1 << 1;

    private Inputs() {}

    static KeyInput key(int key, int scancode, int modifiers) {
        return new KeyInput(key, scancode, modifiers, SHORTCUT_MASK);
    }

    static MouseInput mouse(double x, double y, int button) {
        return new MouseInput(x, y, button, modifiers());
    }

    private static int modifiers() {
        long window = class_310.method_1551().method_22683().method_4490();
        int bits = 0;
        // Each pair of key codes sets one bit, so the result is a mask from 0 to 15.
        if (down(window, 340) || down(window, 344)) {
            bits |= 1 << 0;
        }
        if (down(window, 341) || down(window, 345)) {
            bits |= 1 << 1;
        }
        if (down(window, 342) || down(window, 346)) {
            bits |= 1 << 2;
        }
        if (down(window, 343) || down(window, 347)) {
            bits |= 1 << 3;
        }
        return bits;
    }

    private static boolean down(long window, int key) {
        return class_3675.method_15987(window, key);
    }
}
