// Stands in for Minecraft's Item (Yarn item.Item, Mojang Item).
package net.minecraft;

import java.util.List;

import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

public class class_1792 implements class_1935 {
    private final int maxCount;

    public class_1792(class_1792.class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    /** A new stack of one. */
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** The item's translated name. */
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43469(this.translationKey());
    }

    /** What happens on a right click in the air; nothing by default. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        return new class_1271<>(class_1269.field_5811, player.method_5998(hand));
    }

    /** What happens on a right click on a block; nothing by default. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public void method_7851(class_1799 stack, @Nullable class_1937 world, List<class_2561> lines, class_1836 type) {
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    int maxCount() {
        return this.maxCount;
    }

    /** "item.namespace.path" from the registered id. */
    String translationKey() {
        class_2960 id = class_2378.field_11142.method_10221(this);
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832();
    }

    @Override
    public String toString() {
        return String.valueOf(class_2378.field_11142.method_10221(this));
    }

    // Stands in for Item.Settings (Mojang Item.Properties).
    public static class class_1793 extends Item.Properties {
        private int maxCount = 64;

        public class_1793() {
        }

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            // Rarity is ignored here; Minecraft's settings keep it.
            return this;
        }

        public class_1793 method_7892(class_1761 group) {
            // The group is ignored here too.
            return this;
        }
    }
}
