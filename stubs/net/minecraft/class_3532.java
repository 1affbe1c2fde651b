// Stands in for Minecraft's MathHelper (Yarn util.math.MathHelper, Mojang Mth).
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    public static float method_15363(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int method_15340(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Exact Math.cos and Math.sin here; the game reads both from a precomputed sine table, so its
     * values differ slightly.
     */
    public static float method_15362(float value) {
        return (float) Math.cos(value);
    }

    public static float method_15374(float value) {
        return (float) Math.sin(value);
    }

    /** The angle wrapped into [-180, 180). */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
