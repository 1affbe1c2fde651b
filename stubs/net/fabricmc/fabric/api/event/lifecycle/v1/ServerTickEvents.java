// Stands in for Fabric API's ServerTickEvents: the end of each server tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Fired by the host after each tick: each level's, then the server's. */
public final class ServerTickEvents {
    private ServerTickEvents() {
    }

    public static final Event<EndTick> END_SERVER_TICK = new Event<>(all -> server -> all.forEach(l -> l.onEndTick(server)));

    public static final Event<EndWorldTick> END_LEVEL_TICK = new Event<>(all -> level -> all.forEach(l -> l.onEndTick(level)));

    @FunctionalInterface
    public interface EndWorldTick {
        void onEndTick(ServerLevel level);
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
