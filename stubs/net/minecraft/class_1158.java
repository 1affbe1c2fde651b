// Stands in for Minecraft's Quaternion (Yarn util.math.Quaternion, Mojang com.mojang.math.Quaternion before 1.19.3).
package net.minecraft;

public final class class_1158 {
    final float x;
    final float y;
    final float z;
    final float w;

    class_1158(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** The rotation as a matrix. */
    class_1159 matrix() {
        class_1159 out = new class_1159();
        float[] m = out.m;
        m[0] = 1 - 2 * (y * y + z * z);
        m[1] = 2 * (x * y - z * w);
        m[2] = 2 * (x * z + y * w);
        m[4] = 2 * (x * y + z * w);
        m[5] = 1 - 2 * (x * x + z * z);
        m[6] = 2 * (y * z - x * w);
        m[8] = 2 * (x * z - y * w);
        m[9] = 2 * (y * z + x * w);
        m[10] = 1 - 2 * (x * x + y * y);
        return out;
    }
}
