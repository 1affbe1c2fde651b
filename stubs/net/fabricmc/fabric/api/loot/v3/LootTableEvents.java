// Stands in for Fabric API's LootTableEvents: mods change loot tables as the game loads them.
package net.fabricmc.fabric.api.loot.v3;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** Fired by the host for each loot table it loads. */
public final class LootTableEvents {
    private LootTableEvents() {
    }

    public static final Event<Modify> MODIFY = new Event<>(all -> (key, table, source, registries) ->
            all.forEach(l -> l.modifyLootTable(key, table, source, registries)));

    @FunctionalInterface
    public interface Modify {
        void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder tableBuilder, LootTableSource source,
                HolderLookup.Provider registries);
    }
}
