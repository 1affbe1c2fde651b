// Stands in for Minecraft's LootContext (Yarn loot.context.LootContext, Mojang LootContext).
package net.minecraft;

public class class_47 {
    // Stands in for LootContext.Builder (Mojang LootContext.Builder / LootParams.Builder).
    public static class class_48 {
    }
}
