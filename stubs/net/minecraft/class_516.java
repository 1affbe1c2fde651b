// Stands in for Minecraft's RecipeResultCollection (Yarn client.gui.screen.recipebook.RecipeResultCollection,
// Mojang RecipeCollection).
package net.minecraft;

import java.util.List;

public class class_516 {
    private final List<class_1860<?>> recipes;

    class_516(List<class_1860<?>> recipes) {
        this.recipes = List.copyOf(recipes);
    }

    public List<class_1860<?>> method_2650() {
        return this.recipes;
    }
}
