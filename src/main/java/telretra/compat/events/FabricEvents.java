/*
 * Adapts Telretra's platform-neutral callbacks to Fabric API events, with each static method
 * registering one Fabric listener that forwards only what the Telretra side takes. Listeners
 * convert Fabric's arguments on the way through: command registration passes just the dispatcher,
 * loot modification passes the table id as a string, and the creative tab gets a plain item
 * consumer. The only shared state is the constant key of the vanilla redstone tab.
 */
package telretra.compat.events;

import com.mojang.brigadier.CommandDispatcher;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1935;
import net.minecraft.class_2168;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;

import telretra.common.persistence.PlayerSlot;
import telretra.common.server.TelretraServer;

/** Fabric-side server hook registration. */
public final class FabricEvents {

    private FabricEvents() {}

    /**
     * The sink runs once per server level at the end of that level's tick.
     */
    public static void levelTick(Consumer<ServerLevel> sink) {
        ServerTickEvents.END_LEVEL_TICK.register(sink::accept);
    }

    public static void commands(Consumer<CommandDispatcher<class_2168>> sink) {
        // Only the dispatcher is passed on, and the registration context and environment selection
        // are dropped, so the sink registers the same commands in every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> sink.accept(dispatcher));
    }

    public static void builtinPack(ModContainer mod) {
        // The core pack is registered as always enabled, so its data is active without the player
        // turning it on.
        ResourceLoader.registerBuiltinPack(TelretraServer.CORE_PACK, mod, PackActivationType.ALWAYS_ENABLED);
    }

    /**
     * fill is given a consumer that appends each item-like it receives to the tab's output.
     */
    public static void creativeTab(Consumer<Consumer<class_1935>> fill) {
        // Telretra items are appended to the vanilla redstone tab, not a tab of their own.
        CreativeModeTabEvents.modifyOutputEvent(REDSTONE_TAB).register(output -> fill.accept(output::accept));
    }

    public static void loot(LootHook hook) {
        // The hook runs for every loot table being modified and gets the table id string, whether
        // the table comes from a built-in source, and table::withPool for adding pools.
        LootTableEvents.MODIFY.register((key, table, source, registries) ->
                hook.table(key.identifier().toString(), source.isBuiltin(), table::withPool));
    }

    /**
     * Each call builds a new attachment-backed factory.
     */
    public static PlayerSlot.Factory slots() {
        return new FabricSlots();
    }

    /**
     * Vanilla key "redstone_blocks" in the minecraft namespace, used by creativeTab.
     */
    private static final ResourceKey<CreativeModeTab> REDSTONE_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("redstone_blocks"));
}
