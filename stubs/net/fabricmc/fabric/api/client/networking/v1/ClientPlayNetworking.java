// Stands in for Fabric API's ClientPlayNetworking: client receivers of custom payloads, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_310;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {

    private ClientPlayNetworking() {
    }

    /** False when the channel already has a receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                               PlayPayloadHandler<T> handler) {
        return Loopback.CLIENT_RECEIVERS.putIfAbsent(type.id(),
                (client, payload) -> handler.receive((T) payload, () -> (class_310) client)) == null;
    }

    /** Whether the connected server receives this channel. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Loopback.player() != null && Loopback.SERVER_RECEIVERS.containsKey(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Loopback.toServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
