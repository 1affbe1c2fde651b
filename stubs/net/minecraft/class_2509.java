// Stands in for Minecraft's NbtOps (Yarn nbt.NbtOps, Mojang NbtOps).
package net.minecraft;

public class class_2509 {
    public static final class_2509 field_11560 = new class_2509();
}
