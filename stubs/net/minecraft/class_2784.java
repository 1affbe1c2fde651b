// Stands in for Minecraft's WorldBorder (Yarn world.border.WorldBorder, Mojang WorldBorder).
package net.minecraft;

public class class_2784 {
    private static final double HALF_SIZE = 29_999_984.0;

    /** The distance from the point to the nearest border edge. */
    public double method_11961(double x, double z) {
        // Uses a fixed centre and size, while Minecraft's border can move and change size.
        return Math.min(HALF_SIZE - Math.abs(x), HALF_SIZE - Math.abs(z));
    }
}
