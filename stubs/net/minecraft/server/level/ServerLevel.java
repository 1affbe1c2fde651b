// Stands in for Minecraft's ServerLevel (Mojang name); the host makes every world as one.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends class_3218 {
    public ServerLevel(MinecraftServer server, class_5321<class_1937> key) {
        super(server, key);
    }

    /**
     * Stub only: a UUID lookup on this world, delegating to method_14190.
     */
    public @Nullable class_1297 getEntity(UUID uuid) {
        return this.method_14190(uuid);
    }

    public MinecraftServer getServer() {
        return this.method_8503();
    }
}
