// Stands in for Minecraft's Text (Yarn text.Text, Mojang Component).
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** Literal text. */
    static class_5250 method_43470(String text) {
        return new class_5250(new class_5250.Literal(text));
    }

    /** Text looked up by key in the language file, with {@code %s} / {@code %1$s} filled from the arguments. */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_5250.Translatable(key, args.clone()));
    }

    static class_5250 method_43473() {
        return new class_5250(new class_5250.Literal(""));
    }

    /** The key bound to a binding; it renders as the binding's name. */
    static class_5250 method_43472(String key) {
        return new class_5250(new class_5250.Keybind(key));
    }

    /** A mutable copy with the same content, style and children. */
    class_5250 method_27661();

    class_2583 method_10866();

    /** The text with its styles, in drawing order. */
    default class_5481 method_30937() {
        return class_2477.ordered(this.getString(), this.method_10866());
    }
}
