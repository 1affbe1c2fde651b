// Stands in for Minecraft's LootPool (Mojang name); only its builder is named here.
package net.minecraft.world.level.storage.loot;

public final class LootPool {
    private LootPool() {
    }

    /** Every pool builder is a class_55.class_56, which holds the pool. */
    public static class Builder {
        protected Builder() {
        }
    }
}
