// Stands in for Minecraft's BarrelBlockEntity (Yarn block.entity.BarrelBlockEntity, Mojang BarrelBlockEntity).
package net.minecraft;

public class class_3719 extends class_2624 {
    public class_3719(class_2338 pos, class_2680 state) {
        super(class_2246.BARREL_TYPE, pos, state, 27);
    }
}
