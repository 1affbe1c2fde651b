// Stands in for Minecraft's KeyBinding (Yarn client.option.KeyBinding, Mojang KeyMapping): a bound key code that
// counts presses; the host presses it with {@link #press}.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_304 {
    private final String translationKey;
    private final int keyCode;
    private int presses;

    public class_304(String translationKey, int keyCode, String category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
    }

    /** Queues one press, as the keyboard does while no screen is open. */
    public void press() {
        this.presses++;
    }

    public boolean method_1436() {
        if (this.presses == 0) {
            return false;
        }
        this.presses--;
        return true;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode != -1 && keyCode == this.keyCode;
    }

    /** The bound key's name, or the binding's key when it has none. */
    public class_2561 method_16007() {
        String name = this.keyCode == -1 ? null : GLFW.glfwGetKeyName(this.keyCode, 0);
        return class_2561.method_43470(name != null ? name.toUpperCase(java.util.Locale.ROOT) : this.translationKey);
    }
}
