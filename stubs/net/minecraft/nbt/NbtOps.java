// Stands in for Minecraft's NbtOps (Mojang name): the same ops object as class_2509.field_11560.
package net.minecraft.nbt;

import net.minecraft.class_2509;

public final class NbtOps {
    public static final class_2509 INSTANCE = class_2509.field_11560;

    private NbtOps() {
    }
}
