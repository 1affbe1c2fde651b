// Stands in for Minecraft's ServerPlayerEntity (Yarn server.network.ServerPlayerEntity, Mojang ServerPlayer).
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public class class_3222 extends class_1657 {
    /** The connection: set when the player has joined, null before and after. */
    public @Nullable class_3244 field_13987;

    private final MinecraftServer server;
    private final class_3442 stats = new class_3442();

    @SuppressWarnings("this-escape")
    /** The player of {@code profile} in {@code world}; {@link class_3324#join} brings it online. */
    protected class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(class_1299.PLAYER, world, profile);
        this.server = server;
        // As in the game, a new player stands at the world spawn until its saved data moves it.
        class_2338 spawn = world.method_43126();
        this.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
    }

    /** The chat sink: records the message's plain text. */
    public void method_43496(class_2561 message) {
        this.record(message);
    }

    public class_3218 method_14220() {
        return (class_3218) this.method_37908();
    }

    /** Moves the player, into another world when {@code world} is not the current one. */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        if (world != this.method_37908()) {
            this.method_37908().removeEntity(this);
            this.world(world);
            world.method_8649(this);
        }
        this.method_5808(x, y, z, yaw, pitch);
    }

    public class_3442 method_14248() {
        return this.stats;
    }

    @Override
    public void method_7339(class_2960 stat, int amount) {
        this.stats.increase(class_3468.field_15419.method_14956(stat), amount);
    }

    MinecraftServer server() {
        return this.server;
    }

    /** Connects the player (joined) or drops the connection (left). */
    void connected(boolean connected) {
        this.field_13987 = connected ? new class_3244(this) : null;
    }
}
