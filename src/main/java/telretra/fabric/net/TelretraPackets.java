/*
 * Registers every payload type in Payloads.ALL with Fabric in exactly one direction. Types marked
 * toServer get a serverbound codec and a global receiver that passes the sending player and
 * decoded value to the type's handler. Every other type is registered clientbound only, and
 * outgoing server packets are wrapped in TelretraPayload.
 */
package telretra.fabric.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import telretra.common.net.PayloadType;
import telretra.common.net.Payloads;
import telretra.common.net.ServerNet;
import telretra.compat.transport.TelretraPayload;

/** Fabric payload registration, server receivers and sender for {@link Payloads#ALL}. */
public final class TelretraPackets {

    private TelretraPackets() {}

    public static void register() {
        // Server sends wrap the payload with its type so one payload class carries every kind.
        ServerNet.setSender((player, payloadType, payload) ->
                ServerPlayNetworking.send(player, new TelretraPayload(payloadType, payload)));
        for (PayloadType<?> type : Payloads.ALL) {
            if (type.toServer()) {
                // The type-specific codec is cast so it fits the generic registration.
                PayloadTypeRegistry.serverboundPlay().register(TelretraPayload.typeOf(type),
                        TelretraPayload.codecOf(type).cast());
                ServerPlayNetworking.registerGlobalReceiver(TelretraPayload.typeOf(type),
                        (payload, ctx) -> type.handle(ctx.player(), payload.value()));
                continue;
            }
            // Non-server types need only a clientbound codec, since the client side registers
            // their receivers.
            PayloadTypeRegistry.clientboundPlay().register(TelretraPayload.typeOf(type),
                    TelretraPayload.codecOf(type).cast());
        }
    }
}
