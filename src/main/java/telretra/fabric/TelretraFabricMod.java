/*
 * Fabric server-side entrypoint that runs once at mod initialisation, setting up Telretra services
 * in a fixed order and then registering Fabric callbacks that forward to TelretraServer. The
 * directories go in first, then built-in content, registries, packets, player storage, stores and
 * the automaton clock. Tick, connection, command, lifecycle, creative-tab and loot callbacks
 * follow.
 */
package telretra.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import telretra.common.TelretraContent;
import telretra.common.automaton.LevelAutomata;
import telretra.common.content.BuiltinContent;
import telretra.common.net.ServerNet;
import telretra.common.persistence.PlayerSlots;
import telretra.common.progression.ProgressStore;
import telretra.common.quest.QuestStore;
import telretra.common.server.CodeScrolls;
import telretra.common.server.TelretraCommands;
import telretra.common.server.TelretraServer;
import telretra.compat.events.FabricEvents;
import telretra.fabric.net.TelretraPackets;

/** Fabric entrypoint: wires the Fabric-only services and the server callbacks into Telretra Server. */
public final class TelretraFabricMod implements ModInitializer {

    @Override
    public void onInitialize() {
        FabricLoader loader = FabricLoader.getInstance();
        // Config and game directories have to be known before any other Telretra service starts.
        TelretraServer.initialize(loader.getConfigDir(), loader.getGameDir());
        // Startup fails with an exception if the "telretra" mod container cannot be found.
        ModContainer container = loader.getModContainer("telretra").orElseThrow();
        // Points built-in content at the core resource pack folder inside the mod, again throwing
        // if the path is absent.
        BuiltinContent.locate(container.findPath("resourcepacks/telretra-core").orElseThrow());
        FabricEvents.builtinPack(container);
        TelretraContent.register();
        TelretraPackets.register();
        // The Fabric attachment factory is installed before the progress and quest stores are set
        // up.
        PlayerSlots.install(FabricEvents.slots());
        // Both stores sync to players through ServerNet.
        ProgressStore.install(ProgressStore.onSlot(ServerNet::sendProgress));
        QuestStore.install(new QuestStore(ServerNet::sendQuests));
        // Automaton timing reads System.nanoTime through a supplier rather than calling the clock
        // directly.
        LevelAutomata.setNanos(System::nanoTime);

        FabricEvents.levelTick(TelretraServer::tickLevel);
        ServerTickEvents.END_SERVER_TICK.register(TelretraServer::tickServer);
        // Disconnect and join pass the connecting player and the server on to TelretraServer.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                TelretraServer.left(handler.getPlayer(), server));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                TelretraServer.joined(handler.getPlayer(), server));

        FabricEvents.commands(TelretraCommands::register);
        ServerLifecycleEvents.SERVER_STARTING.register(TelretraServer::starting);
        ServerLifecycleEvents.SERVER_STARTED.register(TelretraServer::started);
        // reloadContent runs only after a successful data pack reload, and a failed reload calls
        // nothing.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            if (success) TelretraServer.reloadContent(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(TelretraServer::stopping);
        ServerLifecycleEvents.SERVER_STOPPED.register(TelretraServer::stopped);
        FabricEvents.creativeTab(TelretraServer::fillCreativeTab);
        // Code scrolls are added to loot tables as they are modified.
        FabricEvents.loot(CodeScrolls::addLoot);
    }
}
