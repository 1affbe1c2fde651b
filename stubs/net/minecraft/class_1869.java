// Stands in for Minecraft's ShapedRecipe (Yarn recipe.ShapedRecipe, Mojang ShapedRecipe).
package net.minecraft;

public class class_1869 implements class_1860<class_1263> {
    private final class_2960 id;
    private final int width;
    private final int height;
    private final class_2371<class_1856> ingredients;
    private final class_1799 output;

    /** A {@code width}×{@code height} recipe; the ingredients fill the grid row by row. */
    public class_1869(class_2960 id, int width, int height, class_2371<class_1856> ingredients, class_1799 output) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.output = output;
    }

    @Override
    public class_2960 method_8114() {
        return this.id;
    }

    @Override
    public class_1799 method_8110() {
        // A copy, where Minecraft's ShapedRecipe returns the stored stack.
        return this.output.method_7972();
    }

    @Override
    public class_2371<class_1856> method_8117() {
        return this.ingredients;
    }

    public int method_8150() {
        return this.width;
    }

    public int method_8158() {
        return this.height;
    }
}
