package telretra.fabric.net;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import telretra.common.net.PayloadType;
import telretra.common.net.Payloads;
import telretra.compat.transport.TelretraPayload;
import telretra.editor.net.ClientNet;

/** Client-side Fabric receivers and sender for Telretra custom packets. */
public final class ClientPackets {

    private ClientPackets() {}

    public static void register() {
        // The client sends every payload through one TelretraPayload wrapper that carries its type.
        ClientNet.setSender((payloadType, payload) ->
                ClientPlayNetworking.send(new TelretraPayload(payloadType, payload)));
        // Lets the client check whether the server accepts a payload type before sending it.
        ClientNet.setCanSend(payloadType -> ClientPlayNetworking.canSend(TelretraPayload.typeOf(payloadType)));
        for (PayloadType<?> type : Payloads.ALL) {
            // Serverbound types get no client receiver; only clientbound ones are handled here.
            if (type.toServer()) continue;
            ClientPlayNetworking.registerGlobalReceiver(TelretraPayload.typeOf(type),
                    (payload, ctx) -> ClientNet.receive(type, payload.value(), ctx.client()));
        }
    }
}
