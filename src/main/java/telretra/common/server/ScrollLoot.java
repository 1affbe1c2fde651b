package telretra.common.server;

import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * The loot tables that get a code scroll pool, and the chance of a scroll in each.
 */
public final class ScrollLoot {

    /** The loot tables that get a scroll pool, and the chance of a scroll in each. */
    private static final Map<String, Float> CHANCES = Map.ofEntries(
            Map.entry("minecraft:chests/spawn_bonus_chest", 1f),
            Map.entry("minecraft:chests/buried_treasure", 1f),
            Map.entry("minecraft:chests/stronghold_library", 1f),
            Map.entry("minecraft:chests/simple_dungeon", 0.6f),
            Map.entry("minecraft:chests/desert_pyramid", 0.6f),
            Map.entry("minecraft:chests/jungle_temple", 0.6f),
            Map.entry("minecraft:chests/village/village_desert_house", 0.4f),
            Map.entry("minecraft:chests/village/village_plains_house", 0.4f),
            Map.entry("minecraft:chests/village/village_taiga_house", 0.4f),
            Map.entry("minecraft:chests/village/village_snowy_house", 0.4f),
            Map.entry("minecraft:chests/village/village_savanna_house", 0.4f),
            Map.entry("minecraft:chests/village/village_cartographer", 0.4f),
            Map.entry("minecraft:chests/village/village_temple", 0.4f),
            Map.entry("minecraft:chests/abandoned_mineshaft", 0.4f),
            Map.entry("minecraft:chests/shipwreck_map", 0.4f),
            Map.entry("minecraft:chests/shipwreck_supply", 0.4f),
            Map.entry("minecraft:chests/shipwreck_treasure", 0.4f),
            Map.entry("minecraft:chests/ruined_portal", 0.3f),
            Map.entry("minecraft:chests/stronghold_corridor", 0.3f),
            Map.entry("minecraft:chests/stronghold_crossing", 0.3f));

    private ScrollLoot() {}

    /**
     * The chance of a scroll in the table {@code id}, or null when it gets no scroll pool. Tables
     * not in the map get nothing. A table replaced by a data pack is left as its author wrote it,
     * even if its id is listed.
     */
    public static @Nullable Float chance(String id, boolean builtin) {
        return builtin ? CHANCES.get(id) : null;
    }
}
