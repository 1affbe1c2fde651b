// Stands in for Minecraft's Ingredient (Yarn recipe.Ingredient, Mojang Ingredient).
package net.minecraft;

import java.util.Arrays;

public final class class_1856 {
    private final class_1799[] stacks;

    private class_1856(class_1799[] stacks) {
        this.stacks = stacks;
    }

    /** An ingredient accepting any of the items. */
    public static class_1856 method_8091(class_1935... items) {
        return new class_1856(Arrays.stream(items).map(class_1799::new).toArray(class_1799[]::new));
    }

    /** The stacks the ingredient accepts. */
    public class_1799[] method_8105() {
        return this.stacks.clone();
    }

    /** Whether the stack's item is one the ingredient accepts. */
    public boolean test(class_1799 stack) {
        // An ingredient of no items accepts nothing here, not even the empty stack, which
        // Minecraft's accepts.
        return Arrays.stream(this.stacks).anyMatch(accepted -> accepted.method_7909() == stack.method_7909());
    }
}
