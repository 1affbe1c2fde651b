// Stands in for Minecraft's ItemStack (Yarn item.ItemStack, Mojang ItemStack).
package net.minecraft;

public class class_1799 {
}
