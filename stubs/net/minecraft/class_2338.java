// Stands in for Minecraft's BlockPos (Yarn util.math.BlockPos, Mojang BlockPos).
package net.minecraft;

public class class_2338 implements Comparable<class_2338> {
    @Override
    public int compareTo(class_2338 other) {
        return 0;
    }

    // Stands in for BlockPos.Mutable (Mojang BlockPos.MutableBlockPos).
    public static class class_2339 extends class_2338 {
    }
}
