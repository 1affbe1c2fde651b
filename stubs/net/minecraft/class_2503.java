// Stands in for Minecraft's NbtLong (Yarn nbt.NbtLong, Mojang LongTag).
package net.minecraft;

public class class_2503 extends class_2514 {
    private final long value;

    class_2503(long value) {
        this.value = value;
    }

    @Override
    Number number() {
        return this.value;
    }
}
