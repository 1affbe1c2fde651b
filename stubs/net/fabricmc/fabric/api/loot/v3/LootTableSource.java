// Stands in for Fabric API's LootTableSource: where a loot table came from.
package net.fabricmc.fabric.api.loot.v3;

public enum LootTableSource {
    VANILLA, MOD, DATA_PACK, REPLACED;

    /** Whether the table is the game's or a mod's own (not from or replaced by a data pack). */
    public boolean isBuiltin() {
        return this == VANILLA || this == MOD;
    }
}
