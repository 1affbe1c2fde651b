// Stands in for Minecraft's ItemEntity (Yarn entity.ItemEntity, Mojang ItemEntity).
package net.minecraft;

public class class_1542 extends class_1297 {
    /** A dropped stack at a position; the caller adds it to the world. */
    @SuppressWarnings("this-escape")
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        // The stack is ignored here; Minecraft's item entity carries it.
        super(class_1299.ITEM, world);
        this.method_5814(x, y, z);
    }

    public void method_6988() {
    }
}
