// Stands in for Minecraft's LootNumberProvider (Yarn loot.provider.number.LootNumberProvider, Mojang NumberProvider).
package net.minecraft;

public interface class_5658 {
}
