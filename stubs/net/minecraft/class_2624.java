// Stands in for Minecraft's LockableContainerBlockEntity (Yarn block.entity.LockableContainerBlockEntity, Mojang BaseContainerBlockEntity).
package net.minecraft;

public abstract class class_2624 extends class_2586 implements class_1263 {
    protected class_2624(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }
}
