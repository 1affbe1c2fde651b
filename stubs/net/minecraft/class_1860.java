// Stands in for Minecraft's Recipe (Yarn recipe.Recipe, Mojang Recipe).
package net.minecraft;

public interface class_1860<C extends class_1263> {
}
