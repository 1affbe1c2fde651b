// Stands in for Minecraft's SimpleInventory (Yarn inventory.SimpleInventory, Mojang SimpleContainer).
package net.minecraft;

public class class_1277 implements class_1263 {
}
