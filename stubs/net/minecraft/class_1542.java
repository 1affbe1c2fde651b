// Stands in for Minecraft's ItemEntity (Yarn entity.ItemEntity, Mojang ItemEntity).
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(null, world);
    }
}
