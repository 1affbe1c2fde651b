// Stands in for Minecraft's Texts (Yarn text.Texts, Mojang ComponentUtils).
package net.minecraft;

import java.util.Collection;

public final class class_2564 {
    public static final class_2561 field_33538 = class_2561.method_43470(", ");

    private class_2564() {
    }

    /** "[" text "]". */
    public static class_5250 method_10885(class_2561 text) {
        // Uses literal brackets, where Minecraft builds this from the chat.square_brackets
        // translation.
        return class_2561.method_43470("[").method_10852(text).method_27693("]");
    }

    /** Fills the unset style fields of {@code text} from {@code style}; returns {@code text}. */
    public static class_5250 method_10889(class_5250 text, class_2583 style) {
        return text.method_27696(style);
    }

    /** The texts with the separator between them. */
    public static class_2561 method_37112(Collection<? extends class_2561> texts, class_2561 separator) {
        class_5250 joined = class_2561.method_43473();
        boolean first = true;
        for (class_2561 text : texts) {
            if (!first) {
                joined.method_10852(separator);
            }
            joined.method_10852(text);
            first = false;
        }
        return joined;
    }
}
