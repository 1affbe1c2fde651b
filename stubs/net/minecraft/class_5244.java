// Stands in for Minecraft's ScreenTexts (Yarn screen.ScreenTexts, Mojang CommonComponents).
package net.minecraft;

import java.util.Collection;

public final class class_5244 {
    public static final class_2561 field_39678 = class_2561.method_43470("...");
    public static final class_2561 field_39003 = class_2561.method_43473();
    public static final class_2561 field_33849 = class_2561.method_43470("\n");
    public static final class_2561 field_33850 = class_2561.method_43470(". ");

    private class_5244() {
    }

    /** The lines joined with line breaks. */
    public static class_2561 method_37109(Collection<? extends class_2561> lines) {
        return class_2564.method_37112(lines, field_33849);
    }

    /** "option: value". */
    public static class_5250 method_32700(class_2561 option, class_2561 value) {
        // Minecraft's ScreenTexts returns a translatable options.generic_value text here; this
        // stub builds it from literal pieces.
        return class_2561.method_43473().method_10852(option).method_27693(": ").method_10852(value);
    }
}
