// Stands in for Minecraft's NbtShort (Yarn nbt.NbtShort, Mojang ShortTag).
package net.minecraft;

public class class_2516 extends class_2514 {
    private final short value;

    class_2516(short value) {
        this.value = value;
    }

    @Override
    Number number() {
        return this.value;
    }
}
