// Stands in for Minecraft's PlayerInventory (Yarn entity.player.PlayerInventory, Mojang Inventory).
package net.minecraft;

public class class_1661 implements class_1263 {
}
