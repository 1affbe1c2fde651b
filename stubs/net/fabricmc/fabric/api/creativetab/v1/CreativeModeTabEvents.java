// Stands in for Fabric API's CreativeModeTabEvents: mods add their items to the game's creative tabs.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

/** One event per tab; the host fires a tab's event when the player opens the creative inventory. */
public final class CreativeModeTabEvents {
    private static final Map<String, Event<ModifyOutput>> EVENTS = new ConcurrentHashMap<>();

    private CreativeModeTabEvents() {
    }

    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
        return EVENTS.computeIfAbsent(tab.identifier().toString(), id -> new Event<>(all -> output ->
                all.forEach(l -> l.modifyOutput(output))));
    }

    @FunctionalInterface
    public interface ModifyOutput {
        void modifyOutput(FabricCreativeModeTabOutput output);
    }
}
