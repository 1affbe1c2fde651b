package telretra.fabric;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import telretra.common.TelretraMod;
import telretra.common.automaton.ExecutionUnitFactory;
import telretra.common.automaton.MinerEntity;
import telretra.common.config.TelretraConfig;
import telretra.common.mirror.MirrorActivation;
import telretra.common.mirror.MirrorSync;
import telretra.common.mission.MissionSession;
import telretra.common.mission.MissionSessions;
import telretra.common.terminal.ProgramCompiler;
import telretra.common.terminal.TerminalBlockEntity;
import telretra.fabric.net.TelretraPackets;
import telretra.lang.mirror.MirrorPaths;

/**
 * The disk mirror's wiring in the running game: a solo world brings the two-way file link up with it, a world opened
 * to others keeps it down, and every change that comes through it is sent to the player's editor and compiled. The
 * mirror is driven from the server tick.
 */
public final class MirrorHooks {

    /** The report line when a changed file has been folded back into the terminal it came from. */
    public static final String RELOADED_KEY = "ui.telretra.mirror.reloaded";

    private MirrorHooks() {
    }

    /**
     * Starts the mirror with the server, ticks it, and stops it when the server stops or the world is no longer solo.
     */
    public static void install(ExecutionUnitFactory units) {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            if (enabled(server)) {
                start(server, units);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server ->
                MirrorSync.of(server).ifPresent(MirrorSync::stop));
        ServerTickEvents.END_SERVER_TICK.register(server ->
                MirrorSync.of(server).ifPresent(sync -> {
                    // Checked on every tick, so a world that stops being solo is caught within one
                    // tick.
                    if (enabled(server)) {
                        // The server's tick count is passed in, so the mirror's timing follows
                        // game ticks and not wall time.
                        sync.tick(server.getTickCount());
                    } else {
                        // A LAN world opened mid-session closes its directory at the next tick, not at the next
                        // start.
                        sync.stop();
                        TelretraMod.LOGGER.info("Disk mirror stopped: the world is no longer solo");
                    }
                }));
    }

    /** True while this world should be mirrored: solo, not opened to LAN, and left on in the config. */
    public static boolean enabled(MinecraftServer server) {
        // A dedicated server never counts as solo, whatever the config says. Opening to LAN is
        // passed on separately.
        return MirrorActivation.enabled(
                !server.isDedicatedServer() && server.isSingleplayer(),
                server.isPublished(),
                TelretraConfig.current().mirrorEnabled());
    }

    /**
     * The folder this world mirrors into: {@code telretra/<world name>} under the game directory, outside the world's
     * own directory.
     */
    public static Path root(MinecraftServer server) {
        // Only the last path element names the folder. For a path without one, String.valueOf
        // gives "null" instead of throwing.
        String world = String.valueOf(server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize()
                .getFileName());
        // The name is sanitized before it becomes a directory under the game directory.
        return FabricLoader.getInstance().getGameDir().resolve("telretra").resolve(MirrorPaths.sanitize(world));
    }

    /**
     * Runs only from SERVER_STARTED when enabled. A world that turns solo later does not start the
     * mirror until the next start.
     */
    private static void start(MinecraftServer server, ExecutionUnitFactory units) {
        try {
            MirrorSync sync = MirrorSync.start(server, root(server), listener(server, units));
            TelretraMod.LOGGER.info("Disk mirror at {}", sync.root());
        } catch (IOException e) {
            // Only the link lives off: the game around it is untouched.
            TelretraMod.LOGGER.warn("Disk mirror off: {}", e.getMessage());
        }
    }

    /**
     * The player a terminal's mirror acts for: the owner of its mission, else the owner of its bound miner, else the
     * singleplayer host; empty if that player is not online.
     */
    public static Optional<ServerPlayer> target(MinecraftServer server, TerminalBlockEntity terminal) {
        Optional<UUID> owner = MissionSessions.of(server).ownerOf(terminal)
                .map(MissionSession::owner);
        // The miner lookup needs a ServerLevel. A terminal in any other level goes straight to the
        // host.
        if (owner.isEmpty() && terminal.getLevel() instanceof ServerLevel level) {
            // No mission: the owner of the bound miner.
            owner = terminal.boundMiner(level).flatMap(MinerEntity::owner);
        }
        if (owner.isEmpty()) {
            // Otherwise the singleplayer host.
            GameProfile profile = server.getSingleplayerProfile();
            // The singleplayer profile can be null, for example on a dedicated server, and then
            // there is no owner.
            owner = profile == null ? Optional.empty() : Optional.of(profile.id());
        }
        // getPlayer gives null for an offline player, and Optional.map turns that into empty.
        return owner.map(id -> server.getPlayerList().getPlayer(id));
    }

    /** The game side's answers to the drive: reload into the open editor, relay the words. */
    public static MirrorSync.Listener listener(MinecraftServer server, ExecutionUnitFactory units) {
        return new MirrorSync.Listener() {
            @Override
            public void fileChanged(TerminalBlockEntity terminal, String path, String text) {
                // Nothing happens unless the target player is online. The change is neither sent
                // nor compiled for an absent owner.
                MirrorHooks.target(server, terminal).ifPresent(player -> {
                    ServerPlayNetworking.send(player,
                            new TelretraPackets.FileChanged(terminal.getBlockPos(), path, text));
                    // Every change recompiles the terminal's main.c.
                    ProgramCompiler.Report report =
                            TelretraPackets.compile(player, terminal, "main.c", false, units);
                    // Reports the changed path together with the number of report entries from
                    // compiling main.c, whichever file changed.
                    player.sendSystemMessage(Component.translatable(RELOADED_KEY, path,
                            report.entries().size()));
                });
            }

            @Override
            public void notify(TerminalBlockEntity terminal, Component message) {
                MirrorHooks.target(server, terminal).ifPresent(player -> player.sendSystemMessage(message));
            }
        };
    }
}
