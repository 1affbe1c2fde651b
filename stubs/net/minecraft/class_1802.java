// Stands in for Minecraft's Items (Yarn item.Items, Mojang Items): the vanilla items that are not blocks.
package net.minecraft;

public final class class_1802 {
    // The items the built-in content names (dig drops, rewards, recipe ingredients).
    static {
        for (String path : new String[] {"coal", "raw_iron", "raw_copper", "paper", "bread", "iron_ingot", "copper_ingot",
                "gold_ingot", "diamond", "redstone", "book"}) {
            // Only these items exist here; Minecraft registers every vanilla item.
            class_2378.method_10230(class_2378.field_11142, new class_2960("minecraft", path), new class_1792(new class_1792.class_1793()));
        }
    }

    private class_1802() {
    }

    /** Puts the vanilla items into the item registry. */
    static void bootstrap() {
    }
}
