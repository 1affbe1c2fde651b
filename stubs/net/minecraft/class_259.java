// Stands in for Minecraft's VoxelShapes (Yarn util.shape.VoxelShapes, Mojang Shapes).
package net.minecraft;

public final class class_259 {
    private class_259() {
    }
}
