// Stands in for Minecraft's NbtInt (Yarn nbt.NbtInt, Mojang IntTag).
package net.minecraft;

public class class_2497 extends class_2514 {
    private final int value;

    class_2497(int value) {
        this.value = value;
    }

    @Override
    Number number() {
        return this.value;
    }
}
