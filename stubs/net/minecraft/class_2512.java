// Stands in for Minecraft's NbtHelper (Yarn nbt.NbtHelper, Mojang NbtUtils).
package net.minecraft;

public final class class_2512 {
    private class_2512() {
    }
}
