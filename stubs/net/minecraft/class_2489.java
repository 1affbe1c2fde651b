// Stands in for Minecraft's NbtDouble (Yarn nbt.NbtDouble, Mojang DoubleTag).
package net.minecraft;

public class class_2489 extends class_2514 {
    private final double value;

    class_2489(double value) {
        this.value = value;
    }

    @Override
    Number number() {
        return this.value;
    }
}
