// Stands in for Minecraft's Inventory (Mojang name); every player inventory is a class_1661, which holds it.
package net.minecraft.world.entity.player;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.world.item.ItemStack;

public abstract class Inventory {
    protected Inventory() {
    }

    /** Into the inventory, what does not fit dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        ((class_1661) this).method_7398((class_1799) stack);
    }
}
