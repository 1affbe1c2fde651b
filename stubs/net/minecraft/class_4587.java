// Stands in for Minecraft's MatrixStack (Yarn client.util.math.MatrixStack, Mojang PoseStack).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Each entry holds only the position matrix, unlike Minecraft's MatrixStack, whose entries also
 * keep a normal matrix updated by scale and rotation.
 */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        this.stack.push(new class_4665(new class_1159()));
    }

    public void method_22903() {
        this.stack.push(new class_4665(this.stack.peek().matrix.copy()));
    }

    public void method_22909() {
        this.stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        class_1159 t = new class_1159();
        t.m[3] = (float) x;
        t.m[7] = (float) y;
        t.m[11] = (float) z;
        this.stack.peek().matrix.method_22672(t);
    }

    public void method_22905(float x, float y, float z) {
        class_1159 s = new class_1159();
        s.m[0] = x;
        s.m[5] = y;
        s.m[10] = z;
        this.stack.peek().matrix.method_22672(s);
    }

    public void method_22907(class_1158 rotation) {
        this.stack.peek().matrix.method_22672(rotation.matrix());
    }

    public class_4665 method_23760() {
        return this.stack.peek();
    }

    public static final class class_4665 {
        final class_1159 matrix;

        class_4665(class_1159 matrix) {
            this.matrix = matrix;
        }

        public class_1159 method_23761() {
            return this.matrix;
        }
    }
}
