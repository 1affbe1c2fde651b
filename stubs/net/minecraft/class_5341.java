// Stands in for Minecraft's LootCondition (Yarn loot.condition.LootCondition, Mojang LootItemCondition).
package net.minecraft;

public interface class_5341 {
    // Stands in for LootCondition.Builder (Mojang LootItemCondition.Builder).
    interface class_210 {
    }
}
