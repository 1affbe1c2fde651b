// Stands in for Minecraft's TrackedDataHandlerRegistry (Yarn entity.data.TrackedDataHandlerRegistry, Mojang EntityDataSerializers).
package net.minecraft;

/**
 * Empty markers here; Minecraft's handlers encode values to packets.
 */
public final class class_2943 {
    public static final class_2941<Byte> field_13319 = new class_2941<>() { };
    public static final class_2941<Integer> field_13327 = new class_2941<>() { };
    public static final class_2941<Float> field_13320 = new class_2941<>() { };
    public static final class_2941<String> field_13326 = new class_2941<>() { };
    public static final class_2941<Boolean> field_13323 = new class_2941<>() { };

    private class_2943() {
    }
}
