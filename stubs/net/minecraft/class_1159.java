// Stands in for Minecraft's Matrix4f (Yarn util.math.Matrix4f, Mojang com.mojang.math.Matrix4f before 1.19.3).
package net.minecraft;

public final class class_1159 {
    /** Row-major 4x4 entries. */
    final float[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    class_1159 copy() {
        class_1159 out = new class_1159();
        System.arraycopy(this.m, 0, out.m, 0, 16);
        return out;
    }

    /** this = this × other. */
    public void method_22672(class_1159 other) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                float s = 0;
                for (int k = 0; k < 4; k++) {
                    s += this.m[i * 4 + k] * other.m[k * 4 + j];
                }
                r[i * 4 + j] = s;
            }
        }
        System.arraycopy(r, 0, this.m, 0, 16);
    }

    float x(float x, float y) {
        return this.m[0] * x + this.m[1] * y + this.m[3];
    }

    float y(float x, float y) {
        return this.m[4] * x + this.m[5] * y + this.m[7];
    }
}
