// Stands in for Minecraft's NbtFloat (Yarn nbt.NbtFloat, Mojang FloatTag).
package net.minecraft;

public class class_2494 implements class_2520 {
    @Override
    public class_2494 method_10707() {
        return this;
    }
}
