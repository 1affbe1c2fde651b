// Stands in for Minecraft's MinecraftServer (same name under Yarn and Mojang).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.class_1863;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3485;
import net.minecraft.class_3738;
import net.minecraft.class_5218;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    /** The dimension of the mod's arenas. */
    private static final class_5321<class_1937> ARENA = class_5321.method_29179(class_2378.field_25298,
            new class_2960("telretra", "arena"));

    private final Path worldDir;
    private final @Nullable GameProfile host;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 players;
    private final class_1863 recipes = new class_1863();
    private final class_3485 structureTemplates = new class_3485(() -> this.method_27050(class_5218.field_24186));
    private final Queue<class_3738> tasks = new ConcurrentLinkedQueue<>();
    private @Nullable Thread thread;
    private int ticks;

    /**
     * A server on the world folder {@code worldDir}, with the overworld and the arena dimension (not yet loaded): the
     * single-player world of {@code host}, or a dedicated server when {@code host} is null.
     */
    public MinecraftServer(Path worldDir, @Nullable GameProfile host) {
        this.worldDir = worldDir;
        this.host = host;
        this.players = new class_3324(this);
        this.worlds.put(class_1937.field_25179, new ServerLevel(this, class_1937.field_25179));
        this.worlds.put(ARENA, new ServerLevel(this, ARENA));
    }

    /** Loads the saved worlds, as their chunks load once the server has started. */
    public MinecraftServer loadWorlds() {
        // Worlds read their blocks and data first, so entities find every world when they load.
        this.worlds.values().forEach(class_3218::load);
        this.worlds.values().forEach(class_3218::loadEntities);
        return this;
    }

    /**
     * A copy here; Minecraft's returns a live view of its world map.
     */
    public Iterable<class_3218> method_3738() {
        return List.copyOf(this.worlds.values());
    }

    public @Nullable class_3218 method_3847(class_5321<class_1937> key) {
        return this.worlds.get(key);
    }

    public class_3218 method_30002() {
        return this.worlds.get(class_1937.field_25179);
    }

    public class_3324 method_3760() {
        return this.players;
    }

    public int method_3780() {
        return this.ticks;
    }

    public boolean method_3816() {
        return this.host == null;
    }

    public boolean method_3724() {
        return this.host != null;
    }

    /** Whether a single-player world was opened to LAN; never in the stand-in. */
    public boolean method_3860() {
        return false;
    }

    public int method_3829(class_3218 world) {
        return 0;
    }

    /** Whether the profile is the single-player host's. */
    public boolean method_19466(GameProfile profile) {
        return this.host != null && this.host.id().equals(profile.id());
    }

    public @Nullable GameProfile method_43824() {
        return this.host;
    }

    /** The world folder, or its datapacks folder. */
    public Path method_27050(class_5218 path) {
        return path == class_5218.field_24186 ? this.worldDir.resolve("datapacks") : this.worldDir;
    }

    public class_5219 method_27728() {
        return () -> class_1934.field_9215;
    }

    /** Whether the caller runs on the server thread (the one that ticks, or made the server before the first tick). */
    public boolean method_18854() {
        Thread owner = this.thread;
        return owner == null || owner == Thread.currentThread();
    }

    /** Queues a task for the next tick. */
    public void method_18858(class_3738 task) {
        this.tasks.add(task);
    }

    /** The recipes of the server's data. */
    public class_1863 method_3772() {
        return this.recipes;
    }

    /** The structure templates of the server's data. */
    public class_3485 structureTemplates() {
        return this.structureTemplates;
    }

    /** Saves every world and every online player into the world folder. */
    public void save() {
        this.worlds.values().forEach(class_3218::save);
        this.players.saveAll();
    }

    /** One server tick: the queued tasks, the players' recipe unlocks, then every world (each followed by {@code worldTicked}), then the tick counter. */
    public void tick(Consumer<class_3218> worldTicked) {
        this.thread = Thread.currentThread();
        List<class_3738> due = new ArrayList<>();
        for (class_3738 task; (task = this.tasks.poll()) != null; ) {
            due.add(task);
        }
        due.forEach(class_3738::run);
        this.players.players().forEach(class_3222::unlockHeldRecipes);
        for (class_3218 world : this.method_3738()) {
            world.tick();
            worldTicked.accept(world);
        }
        this.ticks++;
    }
}
