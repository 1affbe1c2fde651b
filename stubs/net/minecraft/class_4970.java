// Stands in for Minecraft's AbstractBlock (Yarn block.AbstractBlock, Mojang BlockBehaviour).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4970 {
    private final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** What happens on a right click; nothing by default. */
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand,
            class_3965 hit) {
        return class_1269.field_5811;
    }

    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state;
    }

    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** The drops when the block breaks: one of its item (a mutable list). */
    public List<class_1799> method_9560(class_2680 state, class_47.class_48 builder) {
        // This stub drops only the block's own item; Minecraft rolls the block's loot table here.
        List<class_1799> drops = new ArrayList<>();
        class_1792 item = this.method_8389();
        if (item != class_1799.field_8037.method_7909()) {
            drops.add(new class_1799(item));
        }
        return drops;
    }

    /** The item of this block. */
    public abstract class_1792 method_8389();

    class_2251 settings() {
        return this.settings;
    }

    // Stands in for AbstractBlock.Settings (Mojang BlockBehaviour.Properties).
    public static class class_2251 {
        private final class_3614 material;
        private float hardness;

        private class_2251(class_3614 material) {
            this.material = material;
        }

        public static class_2251 method_9639(class_3614 material, class_3620 color) {
            return new class_2251(material);
        }

        /** Settings of a vanilla block of this material. */
        static class_2251 of(class_3614 material, float hardness) {
            return new class_2251(material).method_9629(hardness, hardness);
        }

        public class_2251 method_9629(float hardness, float resistance) {
            // Resistance is ignored here; Minecraft stores it.
            this.hardness = hardness;
            return this;
        }

        class_3614 material() {
            return this.material;
        }

        float hardness() {
            return this.hardness;
        }
    }
}
