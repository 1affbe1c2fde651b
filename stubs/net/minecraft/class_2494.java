// Stands in for Minecraft's NbtFloat (Yarn nbt.NbtFloat, Mojang FloatTag).
package net.minecraft;

public class class_2494 extends class_2514 {
    private final float value;

    class_2494(float value) {
        this.value = value;
    }

    public static class_2494 method_23244(float value) {
        return new class_2494(value);
    }

    @Override
    Number number() {
        return this.value;
    }
}
