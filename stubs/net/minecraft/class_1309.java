// Stands in for Minecraft's LivingEntity (Yarn entity.LivingEntity, Mojang LivingEntity).
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** The stack held in that hand. */
    public class_1799 method_5998(class_1268 hand) {
        // Always the empty stack here; Minecraft returns the stack held in that hand.
        return class_1799.field_8037;
    }

    public class_5819 method_6051() {
        return this.field_5974;
    }
}
