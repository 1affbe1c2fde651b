// Stands in for Minecraft's BlockState (Mojang name); every state is a class_2680, which holds it.
package net.minecraft.world.level.block.state;

public abstract class BlockState {
    protected BlockState() {
    }
}
