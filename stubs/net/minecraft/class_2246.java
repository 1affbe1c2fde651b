// Stands in for Minecraft's Blocks (Yarn block.Blocks, Mojang Blocks).
package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

import org.jspecify.annotations.Nullable;

public final class class_2246 {
    public static final class_2248 field_10124 = block("air", new class_2248(class_4970.class_2251.of(class_3614.AIR, 0.0F)));
    public static final class_2248 field_10340 = block("stone", new class_2248(class_4970.class_2251.of(class_3614.STONE, 1.5F)));
    /**
     * Glass, iron bars and farmland use stone material here, unlike Minecraft.
     */
    public static final class_2248 field_10033 = block("glass", new class_2248(class_4970.class_2251.of(class_3614.STONE, 0.3F)));
    public static final class_2248 field_10576 = block("iron_bars", new class_2248(class_4970.class_2251.of(class_3614.STONE, 5.0F)));
    public static final class_2248 field_10362 = block("farmland", new class_2248(class_4970.class_2251.of(class_3614.STONE, 0.6F)));
    /**
     * Barrel and chest have no state properties here; Minecraft's carry facing and more.
     */
    public static final class_2248 field_16328 = block("barrel", new Container(class_3719::new));
    // Chests are not named by callers, but chest block entities are read like barrels.
    static final class_2248 CHEST = block("chest", new Container(class_2595::new));
    // The other vanilla blocks the built-in content names (arena layouts, dig targets).
    static {
        // All use stone material and hardness 1.5; in Minecraft dirt is 0.5 and ores 3.0.
        for (String path : new String[] {"cobblestone", "dirt", "sand", "gravel", "oak_planks", "coal_ore", "iron_ore",
                "copper_ore", "deepslate_coal_ore", "deepslate_iron_ore", "cobbled_deepslate"}) {
            block(path, new class_2248(class_4970.class_2251.of(class_3614.STONE, 1.5F)));
        }
    }

    // The item of air: what the empty stack holds.
    static final class_1792 AIR_ITEM = field_10124.method_8389();
    static final class_2591<class_3719> BARREL_TYPE = type("barrel", class_3719::new, field_16328);
    static final class_2591<class_2595> CHEST_TYPE = type("chest", class_2595::new, CHEST);

    private class_2246() {
    }

    /** Puts the vanilla blocks, their items and block-entity types into the registries. */
    static void bootstrap() {
    }

    private static class_2248 block(String path, class_2248 block) {
        class_2960 id = new class_2960("minecraft", path);
        class_2378.method_10230(class_2378.field_11146, id, block);
        class_2378.method_10230(class_2378.field_11142, id, new class_1747(block, new class_1792.class_1793()));
        return block;
    }

    private static <T extends class_2586> class_2591<T> type(String path, class_2591.class_5559<T> factory, class_2248 block) {
        return class_2378.method_10230(class_2378.field_11137, new class_2960("minecraft", path),
                new class_2591<>(factory, Set.of(block)));
    }

    /** A wooden container block (barrel, chest) holding a 27-slot inventory. */
    private static final class Container extends class_2237 {
        private final BiFunction<class_2338, class_2680, class_2586> factory;

        Container(BiFunction<class_2338, class_2680, class_2586> factory) {
            super(class_4970.class_2251.of(class_3614.STONE, 2.5F));
            this.factory = factory;
        }

        @Override
        public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
            return this.factory.apply(pos, state);
        }
    }
}
