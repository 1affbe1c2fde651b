// Stands in for Minecraft's DoubleInventory (Yarn inventory.DoubleInventory, Mojang CompoundContainer).
package net.minecraft;

public class class_1258 implements class_1263 {
}
