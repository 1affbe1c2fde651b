// Stands in for Minecraft's MathHelper (Yarn util.math.MathHelper, Mojang Mth).
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }
}
