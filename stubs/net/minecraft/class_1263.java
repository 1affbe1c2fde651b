// Stands in for Minecraft's Inventory (Yarn inventory.Inventory, Mojang Container).
package net.minecraft;

public interface class_1263 {
}
