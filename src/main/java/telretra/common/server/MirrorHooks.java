package telretra.common.server;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import telretra.common.TelretraMod;
import telretra.common.automaton.ExecutionUnitFactory;
import telretra.common.automaton.MinerEntity;
import telretra.common.config.TelretraConfig;
import telretra.common.mirror.MirrorActivation;
import telretra.common.mirror.MirrorSync;
import telretra.common.mission.MissionSession;
import telretra.common.mission.MissionSessions;
import telretra.common.net.Payloads;
import telretra.common.net.ServerNet;
import telretra.common.terminal.TerminalBlockEntity;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.content.compile.ProgramCompilation;
import telretra.lang.mirror.MirrorPaths;

/**
 * Ties the disk mirror to the server: the {@link TelretraServer} lifecycle and ticks that drive
 * {@link MirrorSync}, the root it mirrors under, and the player its edits and messages reach.
 */
public final class MirrorHooks {

    private MirrorHooks() {
    }

    /** A mirrored outside edit was compiled back in. */
    public static final String RELOADED_KEY = "ui.telretra.mirror.reloaded";

    /** Opens the disk mirror when the server comes up and the mirror is enabled. */
    static void started(final MinecraftServer server) {
        if (enabled(server)) {
            start(server, TelretraServer.UNITS);
        }
    }

    /** Closes the mirror with the server. */
    static void stopping(final MinecraftServer server) {
        MirrorSync.of(server).ifPresent(MirrorSync::stop);
    }

    /**
     * Ticks a running mirror with the server's tick count while it stays enabled, and stops it
     * as soon as it no longer is.
     */
    static void tick(final MinecraftServer server) {
        MirrorSync.of(server).ifPresent(sync -> {
            // The check repeats every tick, so a world opened to other players stops the mirror on
            // the next tick rather than waiting for a restart.
            if (enabled(server)) {
                sync.tick(server.method_3780());
            } else {
                sync.stop();
                TelretraMod.LOGGER.info("Disk mirror stopped: the world is no longer solo");
            }
        });
    }

    /**
     * Whether the mirror may run: only on a non-dedicated single-player server, and only when the
     * server config enables it.
     */
    public static boolean enabled(final MinecraftServer server) {
        // The first argument is true only for a single-player, non-dedicated server; the final
        // decision belongs to MirrorActivation, which also weighs the server flag and the config
        // switch.
        return MirrorActivation.enabled(
            !server.method_3816() && server.method_3724(),
            server.method_3860(),
            TelretraConfig.current().mirrorEnabled()
        );
    }

    /**
     * The mirror's root: a folder named after the world under {@code telretra} in the game directory,
     * outside the world itself.
     */
    public static Path root(final MinecraftServer server) {
        // Only the last path element of the world directory is used, after normalizing, so a path
        // like "saves/My World/." gives the world name and not ".". String.valueOf turns a missing
        // name into "null" rather than failing.
        final String world = String.valueOf(
            server.method_27050(class_5218.field_24188).toAbsolutePath().normalize().getFileName());
        // The world name is sanitized before it is used as a folder name.
        return TelretraServer.gameDir().resolve("telretra").resolve(MirrorPaths.sanitize(world));
    }

    /** Opens the world's mirror; an I/O failure only logs and leaves it off. */
    private static void start(final MinecraftServer server, final ExecutionUnitFactory units) {
        try {
            // Any failure here leaves no mirror running; tick and stopping then find nothing and
            // do nothing.
            final MirrorSync sync = MirrorSync.start(server, root(server), listener(server, units));
            TelretraMod.LOGGER.info("Disk mirror at {}", sync.root());
        } catch (final IOException cause) {
            TelretraMod.LOGGER.warn("Disk mirror off: {}", cause.getMessage());
        }
    }

    /**
     * The player a mirrored terminal answers to: the running mission's owner first, then the owner
     * of the miner the terminal is bound to, then the single-player owner.
     */
    public static Optional<class_3222> target(
        final MinecraftServer server,
        final TerminalBlockEntity terminal
    ) {
        Optional<UUID> owner = MissionSessions.of(server).ownerOf(terminal).map(MissionSession::owner);
        // A bound miner can only be looked up on a server level, so a terminal outside one skips
        // this fallback.
        if (owner.isEmpty() && terminal.method_10997() instanceof final class_3218 level) {
            owner = terminal.boundMiner(level).flatMap(MinerEntity::owner);
        }
        if (owner.isEmpty()) {
            owner = Compat.singleplayerOwner(server);
        }
        // The owner may be offline, and the player-list lookup for that id can then come back
        // empty.
        return owner.map(id -> server.method_3760().method_14602(id));
    }

    /**
     * Forwards mirror events to the terminal's target player: a changed file is sent, recompiled and
     * reported; other messages are passed on as they are.
     */
    public static MirrorSync.Listener listener(
        final MinecraftServer server,
        final ExecutionUnitFactory units
    ) {
        return new MirrorSync.Listener() {
            @Override
            public void fileChanged(final TerminalBlockEntity terminal, final String path, final String source) {
                MirrorHooks.target(server, terminal).ifPresent(player -> {
                    // The changed source is sent to the client before compiling, so the editor
                    // shows the same text the report refers to.
                    ServerNet.send(player, new Payloads.FileChanged(terminal.method_11016(), path, source));
                    final ProgramCompilation.Report report =
                        ServerNet.compile(player, terminal, "main.c", false, units);
                    Compat.tell(player, Texts.translatable(
                        RELOADED_KEY, path, report.entries().size()));
                });
            }

            @Override
            public void notify(final TerminalBlockEntity terminal, final class_2561 message) {
                MirrorHooks.target(server, terminal).ifPresent(player -> Compat.tell(player, message));
            }
        };
    }
}
