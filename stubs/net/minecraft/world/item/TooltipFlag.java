// Stands in for Minecraft's TooltipFlag (Mojang name).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
