// Stands in for Minecraft's Vector4f (Yarn util.math.Vector4f, Mojang com.mojang.math.Vector4f before 1.19.3).
package net.minecraft;

public final class class_1162 {
    private float x;
    private float y;
    private float z;
    private float w;

    public class_1162(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Multiplies this vector by the matrix in place. */
    public void method_22674(class_1159 matrix) {
        float[] m = matrix.m;
        float[] v = {this.x, this.y, this.z, this.w};
        float[] r = new float[4];
        for (int i = 0; i < 4; i++) {
            r[i] = m[i * 4] * v[0] + m[i * 4 + 1] * v[1] + m[i * 4 + 2] * v[2] + m[i * 4 + 3] * v[3];
        }
        this.x = r[0];
        this.y = r[1];
        this.z = r[2];
        this.w = r[3];
    }

    public float method_4953() {
        return this.x;
    }

    public float method_4956() {
        return this.y;
    }
}
