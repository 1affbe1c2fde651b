// Stands in for Minecraft's ModelPart (Yarn client.model.ModelPart, Mojang ModelPart): pose fields and named
// children; draws nothing.
package net.minecraft;

import java.util.Map;
import java.util.NoSuchElementException;

public final class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public boolean field_3665 = true;

    private final Map<String, class_630> children;

    class_630(class_5603 pose, Map<String, class_630> children) {
        this.field_3657 = pose.pivotX;
        this.field_3656 = pose.pivotY;
        this.field_3655 = pose.pivotZ;
        this.field_3654 = pose.pitch;
        this.field_3675 = pose.yaw;
        this.field_3674 = pose.roll;
        this.children = children;
    }

    public class_630 method_32086(String name) {
        class_630 child = this.children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /**
     * Draws nothing, unlike Minecraft's ModelPart, which applies its pose and writes its cuboids'
     * vertices.
     */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green,
            float blue, float alpha) {
    }
}
