// Stands in for Minecraft's VoxelShape (Yarn util.shape.VoxelShape, Mojang VoxelShape).
package net.minecraft;

public class class_265 {
}
