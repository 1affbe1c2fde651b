// Stands in for Minecraft's NbtElement (Yarn nbt.NbtElement, Mojang Tag).
package net.minecraft;

public interface class_2520 {
    /** A deep copy. */
    class_2520 method_10707();
}
