// Stands in for Minecraft's NbtByte (Yarn nbt.NbtByte, Mojang ByteTag).
package net.minecraft;

public class class_2481 extends class_2514 {
    private final byte value;

    class_2481(byte value) {
        this.value = value;
    }

    @Override
    Number number() {
        return this.value;
    }
}
