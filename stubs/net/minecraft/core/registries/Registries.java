// Stands in for Minecraft's Registries (Mojang name): the keys of the registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Only three of Minecraft's registry keys are defined in this stub.
 */
public final class Registries {
    public static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_MODE_TAB = ResourceKey.createRegistryKey(
            Identifier.withDefaultNamespace("creative_mode_tab"));
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(
            Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Registry<LootTable>> LOOT_TABLE = ResourceKey.createRegistryKey(
            Identifier.withDefaultNamespace("loot_table"));

    private Registries() {
    }
}
