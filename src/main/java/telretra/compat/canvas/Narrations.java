/*
 * Forwards one piece of text to the given client's narrator, with no kind tag or nesting.
 */
package telretra.compat.canvas;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/** Speaks through the current Minecraft narrator. */
public final class Narrations {
    private Narrations() {}

    public static void say(class_310 minecraft, class_2561 text) {
        minecraft.method_44713().method_37015(text);
    }
}
