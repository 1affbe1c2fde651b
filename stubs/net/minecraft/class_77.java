// Stands in for Minecraft's ItemEntry (Yarn loot.entry.ItemEntry, Mojang LootItem).
package net.minecraft;

public class class_77 {
}
