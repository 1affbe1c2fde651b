/*
 * Fabric client entrypoint that hands the shared editor client a contact lookup, then registers
 * packets, item properties, key mappings, the model layer, the HUD tracker and renderers through
 * FabricClientEvents. It ends by forwarding the client tick, join and disconnect events to
 * TelretraClient.
 */
package telretra.fabric.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.ClientHooks;
import telretra.compat.events.FabricClientEvents;
import telretra.editor.client.QuestTracker;
import telretra.editor.client.TelretraClient;
import telretra.fabric.net.ClientPackets;

/** Fabric client entrypoint: wires Fabric's receivers and hooks into the shared editor client. */
public final class TelretraFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The contact supplier is installed before any other client hook is registered.
        TelretraClient.install(TelretraFabricClient::contact);
        ClientPackets.register();
        ClientHooks.registerItemProperties();
        FabricClientEvents.keys(TelretraClient.keys());
        FabricClientEvents.models();
        // One QuestTracker instance is created here and drawn on every HUD frame.
        FabricClientEvents.hud(new QuestTracker());
        FabricClientEvents.renderers();
        ClientTickEvents.END_CLIENT_TICK.register(TelretraClient::tick);
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> TelretraClient.joined());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> TelretraClient.disconnected());
    }

    /**
     * Returns the mod's "homepage" contact, falls back to "issues" when that is absent, and gives
     * null when neither is set or the "telretra" container is missing.
     */
    private static @Nullable String contact() {
        return FabricLoader.getInstance().getModContainer("telretra")
                .flatMap(mod -> mod.getMetadata().getContact().get("homepage")
                        .or(() -> mod.getMetadata().getContact().get("issues")))
                .orElse(null);
    }
}
