// Stands in for Minecraft's KeyBinding (Yarn client.option.KeyBinding, Mojang KeyMapping): a bound key code that
// counts presses; the host presses it with {@link #press}.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_304 {
    private static final Map<String, class_304> ALL = new HashMap<>();
    private final String translationKey;
    private final int keyCode;
    private int presses;

    public class_304(String translationKey, int keyCode, String category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
        ALL.put(translationKey, this);
    }

    /** What a keybind text shows: the bound key of the binding of that name, else the name translated. */
    public static Supplier<class_2561> method_1419(String name) {
        class_304 mapping = ALL.get(name);
        return mapping == null ? () -> class_2561.method_43469(name) : mapping::method_16007;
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
        // This stub ignores the scan code, unlike the game, which matches on it when the key code
        // is -1.
        return keyCode != -1 && keyCode == this.keyCode;
    }

    /** The bound key's character for printable keys, otherwise the binding's own key. */
    public class_2561 method_16007() {
        return class_2561.method_43470(this.keyCode > 32 && this.keyCode <= 96
                ? String.valueOf((char) this.keyCode) : this.translationKey);
    }
}
