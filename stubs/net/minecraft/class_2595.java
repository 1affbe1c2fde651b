// Stands in for Minecraft's ChestBlockEntity (Yarn block.entity.ChestBlockEntity, Mojang ChestBlockEntity).
package net.minecraft;

public class class_2595 extends class_2624 {
    public class_2595(class_2338 pos, class_2680 state) {
        super(class_2246.CHEST_TYPE, pos, state, 27);
    }
}
