// Stands in for Minecraft's ServerPlayerEntity (Yarn server.network.ServerPlayerEntity, Mojang ServerPlayer).
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.fabricmc.fabric.impl.networking.Loopback;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public class class_3222 extends class_1657 {
    /** The connection: set when the player has joined, null before and after. */
    public @Nullable class_3244 field_13987;

    private final MinecraftServer server;
    private final class_3442 stats = new class_3442();
    /** The ids of the recipes unlocked in the player's recipe book. */
    final Set<class_2960> recipes = new LinkedHashSet<>();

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

    /**
     * What the game's recipe advancements (inventory_changed) do each tick: unlocks every recipe one of whose
     * ingredients the player holds, and sends the new ones to the client's recipe book.
     */
    public void unlockHeldRecipes() {
        class_1661 inventory = this.method_31548();
        List<class_1860<?>> unlocked = this.server.method_3772().recipes().stream()
                .filter(recipe -> !this.recipes.contains(recipe.method_8114()))
                .filter(recipe -> IntStream.range(0, inventory.method_5439()).mapToObj(inventory::method_5438)
                        .anyMatch(stack -> !stack.method_7960() && recipe.method_8117().stream().anyMatch(i -> i.test(stack))))
                .<class_1860<?>>map(recipe -> recipe).toList();
        unlocked.forEach(recipe -> this.recipes.add(recipe.method_8114()));
        this.sendRecipes(unlocked);
    }

    /** What the game does as the player joins: sends every unlocked recipe to the client's recipe book. */
    public void sendRecipeBook() {
        this.sendRecipes(this.server.method_3772().recipes().stream()
                .filter(recipe -> this.recipes.contains(recipe.method_8114())).<class_1860<?>>map(recipe -> recipe).toList());
    }

    /** The game's recipe-book packet: the client's book files the recipes as unlocked. */
    private void sendRecipes(List<class_1860<?>> unlocked) {
        if (!unlocked.isEmpty()) {
            Loopback.toClient(this, client -> ((class_310) client).field_1724.method_3130().add(unlocked, true));
        }
    }

    /** Connects the player (joined) or drops the connection (left). */
    void connected(boolean connected) {
        this.field_13987 = connected ? new class_3244(this) : null;
    }
}
