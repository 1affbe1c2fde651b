// Stands in for Minecraft's CustomData (Mojang name): a stack's own tag, copied in and out.
package net.minecraft.world.item.component;

import net.minecraft.class_2487;
import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new class_2487());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return this.tag.copy();
    }
}
