// Stands in for Minecraft's LeafEntry (Yarn loot.entry.LeafEntry, Mojang LootPoolSingletonContainer).
package net.minecraft;

public abstract class class_85 extends class_79 {
    // Stands in for LeafEntry.Builder (Mojang LootPoolSingletonContainer.Builder).
    public abstract static class class_86<T extends class_86<T>> extends class_79.class_80<T> {
    }
}
