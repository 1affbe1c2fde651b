// Stands in for Fabric API's ServerPlayNetworking: server receivers of custom payloads, and sending to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_3222;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ServerPlayNetworking {

    private ServerPlayNetworking() {
    }

    /** False when the channel already has a receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                               PlayPayloadHandler<T> handler) {
        return Loopback.SERVER_RECEIVERS.putIfAbsent(type.id(),
                (player, payload) -> handler.receive((T) payload, () -> player)) == null;
    }

    public static void send(class_3222 player, CustomPacketPayload payload) {
        // Other players get nothing here; Fabric API sends to any player.
        Loopback.toClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}
