// Stands in for Minecraft's ServerPlayer (Mojang name); the host makes every player as one.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;

public class ServerPlayer extends class_3222 {
    public ServerPlayer(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(server, world, profile);
    }

    public ServerLevel level() {
        return (ServerLevel) this.method_14220();
    }

    public void sendSystemMessage(Component message) {
        this.method_43496(message);
    }

    public Inventory getInventory() {
        return this.method_31548();
    }

    /** Sneaking: the use acts on the item rather than on what it was used on. */
    public boolean isSecondaryUseActive() {
        return this.method_21823();
    }
}
