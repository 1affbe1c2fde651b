// Stands in for Minecraft's LootPool (Yarn loot.LootPool, Mojang LootPool).
package net.minecraft;

public class class_55 {
    // Stands in for LootPool.Builder (Mojang LootPool.Builder).
    public static class class_56 {
    }
}
