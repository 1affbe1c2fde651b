// Stands in for Minecraft's TypedActionResult (Yarn util.TypedActionResult, Mojang InteractionResultHolder).
package net.minecraft;

/**
 * Drops the result and the value, which Minecraft's class keeps and returns.
 */
public class class_1271<T> {
    class_1271(class_1269 result, T value) {
    }

    public static <T> class_1271<T> method_22431(T value) {
        return new class_1271<>(class_1269.field_5814, value);
    }

    public static <T> class_1271<T> method_22428(T value) {
        return new class_1271<>(class_1269.field_21466, value);
    }

    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(class_1269.field_5812, value);
    }
}
