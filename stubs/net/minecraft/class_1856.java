// Stands in for Minecraft's Ingredient (Yarn recipe.Ingredient, Mojang Ingredient).
package net.minecraft;

public final class class_1856 {
}
