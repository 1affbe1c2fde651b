// Stands in for Minecraft's KeyBinding (Yarn client.option.KeyBinding, Mojang KeyMapping): a bound key code that
// counts presses; the host presses it with {@link #press}.
package net.minecraft;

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

    /** The bound key's character for printable keys, otherwise the binding's own key. */
    public class_2561 method_16007() {
        return class_2561.method_43470(this.keyCode > 32 && this.keyCode <= 96
                ? String.valueOf((char) this.keyCode) : this.translationKey);
    }
}
