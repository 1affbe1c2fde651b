// Stands in for Minecraft's NbtCompound (Yarn nbt.NbtCompound, Mojang CompoundTag).
package net.minecraft;

public class class_2487 implements class_2520 {
    @Override
    public class_2487 method_10707() {
        return this;
    }
}
