/*
 * Builds one literal tree under the telretra root, where each branch resolves the executing
 * player, reaches the server's mission sessions through that player's level, and delegates the
 * work. Success returns Brigadier's single-success count of 1; every failure path in this class
 * returns 0, and most of them first tell the player why through a translated chat line.
 */
package telretra.common.server;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import telretra.common.automaton.MinerEntity;
import telretra.common.debug.BlackBoxData;
import telretra.common.mission.MissionSession;
import telretra.common.mission.MissionSessions;
import telretra.common.net.ServerNet;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.compat.world.Levels;
import telretra.content.ContentId;

/**
 * The {@code /telretra} brigadier tree: listing, starting, stopping and resetting missions, hints, and
 * reopening a miner's last black box. Results reach the client only through {@link ServerNet} and chat.
 */
public final class TelretraCommands {

    private TelretraCommands() {}

    /** Registers the whole tree. */
    public static void register(final CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("telretra")
            .then(class_2170.method_9247("missions")
                .executes(context -> {
                    final class_3222 player = context.getSource().method_9207();
                    sessions(player).list(player);
                    return Command.SINGLE_SUCCESS;
                }))
            // the id takes the rest of the line, spaces included
            .then(class_2170.method_9247("start")
                .then(class_2170.method_9244("id", StringArgumentType.greedyString())
                    .executes(context -> {
                        final class_3222 player = context.getSource().method_9207();
                        return start(player, StringArgumentType.getString(
                            context, "id"));
                    })))
            .then(class_2170.method_9247("stop")
                .executes(context -> {
                    final class_3222 player = context.getSource().method_9207();
                    // The session registry reports whether anything was ended; when it was not,
                    // the player gets the no-mission line and the command counts as failed.
                    return sessions(player).end(player.method_5667(), true) ? Command.SINGLE_SUCCESS : none(player);
                }))
            .then(class_2170.method_9247("reset")
                .executes(context -> {
                    final class_3222 player = context.getSource().method_9207();
                    // A player without a session has nothing to reset, so reset is only called on
                    // a session that exists.
                    final MissionSession session = sessions(player).of(player).orElse(null);
                    if (session == null) {
                        return none(player);
                    }
                    session.reset();
                    return Command.SINGLE_SUCCESS;
                }))
            .then(class_2170.method_9247("hint")
                .executes(context -> {
                    final class_3222 player = context.getSource().method_9207();
                    sessions(player).hint(player);
                    return Command.SINGLE_SUCCESS;
                }))
            // reopens the editor on a miner's last black-box recording
            .then(class_2170.method_9247("box")
                // the miner's entity id
                .then(class_2170.method_9244("miner", IntegerArgumentType.integer())
                    .executes(context -> {
                        final class_2168 source = context.getSource();
                        return box(source.method_9211(), source.method_9207(),
                            IntegerArgumentType.getInteger(context, "miner"));
                    }))));
    }

    /**
     * Finds a miner by entity id in any level and, if the player may control it and it has a
     * recorded black box, opens the editor on it and sends the recording.
     */
    private static int box(final MinecraftServer server, final class_3222 player, final int entityId) {
        MinerEntity miner = null;
        // Every level is searched with no early exit, so if two levels both held the same entity
        // id, the miner found in the later level is the one used.
        for (final class_3218 world : server.method_3738()) {
            if (world.method_8469(entityId) instanceof final MinerEntity found) {
                miner = found;
            }
        }
        if (miner == null) {
            Compat.tell(player, Texts.translatable("ui.telretra.terminal.no_miner"));
            return 0;
        }
        // Control is checked before the recording is looked up, so a player who may not control
        // the miner is told so even when that miner has no box.
        if (!miner.canControl(player.method_5667())) {
            Compat.tell(player, Texts.translatable("ui.telretra.terminal.not_owner"));
            return 0;
        }
        final BlackBoxData box = miner.lastBox().orElse(null);
        if (box == null) {
            Compat.tell(player, Texts.translatable("ui.telretra.terminal.no_box"));
            return 0;
        }
        // The recording is sent only after the editor opened; when opening fails, the command
        // returns 0 and adds no chat line of its own.
        if (!ServerNet.openEditor(player, miner)) {
            return 0;
        }
        ServerNet.sendBlackBox(player, box);
        return Command.SINGLE_SUCCESS;
    }

    private static int start(final class_3222 player, final String missionId) {
        final ContentId mission;
        try {
            // Surrounding whitespace left by the greedy argument is stripped before parsing, so an
            // input of "  pack:mission " parses as "pack:mission".
            mission = ContentId.parse(missionId.strip());
        } catch (final IllegalArgumentException problem) {
            // The error echoes the id exactly as typed, unstripped.
            Compat.tell(player, Texts.translatable("ui.telretra.mission.unknown", missionId));
            return 0;
        }
        // An empty result from the session registry fails the command without an extra message
        // here.
        return sessions(player).start(player, mission).isPresent() ? Command.SINGLE_SUCCESS : 0;
    }

    /**
     * Shared by stop and reset for the case where the player has no mission session.
     */
    private static int none(final class_3222 player) {
        Compat.tell(player, Texts.translatable("ui.telretra.mission.none"));
        return 0;
    }

    private static MissionSessions sessions(final class_3222 player) {
        // Sessions are per server, reached from whichever level the player is currently in.
        return MissionSessions.of(Levels.of(player).method_8503());
    }
}
