// Stands in for Minecraft's Vec3f (Yarn util.math.Vec3f, Mojang com.mojang.math.Vector3f before 1.19.3).
package net.minecraft;

public final class class_1160 {
    public static final class_1160 field_20705 = new class_1160(0, 1, 0);

    private final float x;
    private final float y;
    private final float z;

    private class_1160(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The rotation by {@code degrees} about this axis. */
    public class_1158 method_23214(float degrees) {
        double half = Math.toRadians(degrees) / 2;
        float s = (float) Math.sin(half);
        return new class_1158(this.x * s, this.y * s, this.z * s, (float) Math.cos(half));
    }
}
