// Stands in for Minecraft's BlockPos (Mojang name); every position is a class_2338, which holds it.
package net.minecraft.core;

public abstract class BlockPos {
    protected BlockPos() {
    }
}
