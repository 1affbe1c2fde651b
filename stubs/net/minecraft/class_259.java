// Stands in for Minecraft's VoxelShapes (Yarn util.shape.VoxelShapes, Mojang Shapes).
package net.minecraft;

public final class class_259 {
    private static final class_265 FULL_CUBE = new class_265(new class_238(0, 0, 0, 1, 1, 1));

    private class_259() {
    }

    public static class_265 method_1077() {
        return FULL_CUBE;
    }
}
