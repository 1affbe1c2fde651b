// Stands in for Minecraft's LootContextParameter (Yarn loot.context.LootContextParameter, Mojang LootContextParam).
package net.minecraft;

public class class_169<T> {
}
