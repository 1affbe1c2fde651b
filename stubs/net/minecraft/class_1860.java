// Stands in for Minecraft's Recipe (Yarn recipe.Recipe, Mojang Recipe).
package net.minecraft;

public interface class_1860<C extends class_1263> {
    class_2960 method_8114();

    /** The result stack. */
    class_1799 method_8110();

    /** The ingredients, in grid-cell order. */
    class_2371<class_1856> method_8117();
}
