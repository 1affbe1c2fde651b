// Stands in for Minecraft's BlockEntityType (Yarn block.entity.BlockEntityType, Mojang BlockEntityType).
package net.minecraft;

public final class class_2591<T extends class_2586> {
}
