// Stands in for Minecraft's EntityRenderDispatcher (Yarn client.render.entity.EntityRenderDispatcher, Mojang
// EntityRenderDispatcher): the camera faces north, unrotated.
package net.minecraft;

public class class_898 {
    public class_1158 method_24197() {
        return new class_1158(0, 0, 0, 1);
    }
}
