// Stands in for Minecraft's ClientWorld (Yarn client.world.ClientWorld, Mojang ClientLevel).
package net.minecraft;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public class class_638 extends class_1937 {
    /** The server world whose entities the game tracks to this client: the host's stand-in for the entity tracker. */
    public Supplier<@Nullable class_1937> tracked = () -> null;

    public class_638(class_5321<class_1937> key) {
        super(key);
    }

    /** The client's world. */
    @Override
    public boolean method_8608() {
        return true;
    }

    /** An entity by id: the client's own, else the tracked server entity (its synced data is the same). */
    @Override
    public @Nullable class_1297 method_8469(int id) {
        class_1297 own = super.method_8469(id);
        class_1937 server = this.tracked.get();
        // Minecraft's client world has no such fallback.
        return own != null || server == null ? own : server.method_8469(id);
    }
}
