// Stands in for Minecraft's ClientRecipeBook (Yarn client.recipebook.ClientRecipeBook, Mojang ClientRecipeBook):
// the host fills its collections and unlocks recipes.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_299 {
    private final List<class_516> collections = new ArrayList<>();
    private final Set<class_1860<?>> unlocked = new HashSet<>();

    /** Adds a collection of recipes, unlocked or not. */
    public void add(List<class_1860<?>> recipes, boolean unlock) {
        this.collections.add(new class_516(recipes));
        if (unlock) {
            this.unlocked.addAll(recipes);
        }
    }

    public List<class_516> method_1393() {
        return this.collections;
    }

    public boolean method_14878(class_1860<?> recipe) {
        return this.unlocked.contains(recipe);
    }
}
