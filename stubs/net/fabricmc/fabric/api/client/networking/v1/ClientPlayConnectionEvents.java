// Stands in for Fabric API's ClientPlayConnectionEvents: the client joining and leaving a server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

/** Fired by the host when the client's connection is ready, and when it is dropped. */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {
    }

    public static final Event<Join> JOIN = new Event<>(all -> (handler, sender, client) ->
            all.forEach(l -> l.onPlayReady(handler, sender, client)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(all -> (handler, client) ->
            all.forEach(l -> l.onPlayDisconnect(handler, client)));

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
