// Stands in for Minecraft's ShapedRecipe (Yarn recipe.ShapedRecipe, Mojang ShapedRecipe).
package net.minecraft;

public class class_1869 implements class_1860<class_1263> {
}
