// Stands in for Minecraft's LootPoolEntry (Yarn loot.entry.LootPoolEntry, Mojang LootPoolEntryContainer).
package net.minecraft;

public abstract class class_79 {
    // Stands in for LootPoolEntry.Builder (Mojang LootPoolEntryContainer.Builder).
    public abstract static class class_80<T extends class_80<T>> {
    }
}
