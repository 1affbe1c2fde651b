// Stands in for Minecraft's TooltipDisplay (Mojang name).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}
