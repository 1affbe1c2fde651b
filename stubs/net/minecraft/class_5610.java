// Stands in for Minecraft's ModelPartData (Yarn client.model.ModelPartData, Mojang PartDefinition): a tree of named
// parts with their poses.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5610 {
    private final class_5603 pose;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(class_5603 pose) {
        this.pose = pose;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        // The builder is ignored; only the pose is kept.
        class_5610 child = new class_5610(transform);
        this.children.put(name, child);
        return child;
    }

    class_630 bake() {
        Map<String, class_630> parts = new LinkedHashMap<>();
        this.children.forEach((name, child) -> parts.put(name, child.bake()));
        return new class_630(this.pose, parts);
    }
}
