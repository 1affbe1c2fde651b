/*
 * Builds key bindings in the Telretra category and matches key events against a binding using both
 * key code and scancode.
 */
package telretra.compat.canvas;

import net.minecraft.class_304;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Telretra key bindings and event matching. */
public final class TelretraKeys {
    private static final String CATEGORY = "key.category.telretra.telretra";

    private TelretraKeys() {}

    public static boolean matches(class_304 mapping, KeyInput input) {
        return mapping.method_1417(input.key(), input.scancode());
    }

    public static @Nullable String layoutName(KeyInput input) {
        // Asks GLFW for the key's label in the current keyboard layout; GLFW returns null for keys
        // without a printable name.
        return GLFW.glfwGetKeyName(input.key(), input.scancode());
    }

    public static class_304 mapping(String translationKey, int key) {
        return new class_304(translationKey, key, CATEGORY);
    }
}
