// Stands in for Minecraft's TooltipType (Yarn item.tooltip.TooltipType, Mojang TooltipFlag).
package net.minecraft;

public interface class_1836 {
}
