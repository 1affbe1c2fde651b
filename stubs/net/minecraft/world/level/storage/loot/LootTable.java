// Stands in for Minecraft's LootTable (Mojang name); its builder keeps the pools mods add.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

public final class LootTable {
    private LootTable() {
    }

    public static final class Builder {
        private final List<LootPool.Builder> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            this.pools.add(pool);
            return this;
        }

        /** Host side: the pools added, in order. */
        public List<LootPool.Builder> pools() {
            return List.copyOf(this.pools);
        }
    }
}
