// Stands in for Minecraft's BlockRenderType (Yarn block.BlockRenderType, Mojang RenderShape).
package net.minecraft;

/**
 * One constant; the game's enum has more.
 */
public enum class_2464 {
    field_11458;
}
