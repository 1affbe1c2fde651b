// Stands in for Minecraft's ItemEntry (Yarn loot.entry.ItemEntry, Mojang LootItem).
package net.minecraft;

public class class_77 extends class_85 {
    /** An entry giving one of the item. */
    public static class_85.class_86<?> method_411(class_1935 item) {
        // This builder keeps only the item; Minecraft's also takes weight, quality and functions.
        return new Builder(item.method_8389());
    }

    private static final class Builder extends class_85.class_86<Builder> {
        private final class_1792 item;

        Builder(class_1792 item) {
            this.item = item;
        }

        @Override
        public String toString() {
            return "item " + this.item;
        }
    }
}
