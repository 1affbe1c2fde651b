// Stands in for Minecraft's RandomChanceLootCondition (Yarn loot.condition.RandomChanceLootCondition, Mojang LootItemRandomChanceCondition).
package net.minecraft;

public class class_219 {
}
