// Stands in for Minecraft's ConstantLootNumberProvider (Yarn loot.provider.number.ConstantLootNumberProvider, Mojang ConstantValue).
package net.minecraft;

public class class_44 implements class_5658 {
}
