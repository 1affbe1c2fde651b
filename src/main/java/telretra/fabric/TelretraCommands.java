package telretra.fabric;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import telretra.common.automaton.MinerEntity;
import telretra.common.debug.BlackBoxData;
import telretra.common.mission.MissionSession;
import telretra.common.mission.MissionSessions;
import telretra.content.ContentId;
import telretra.fabric.net.TelretraPackets;

/**
 * The {@code /telretra} root: the mission commands that let a session be listed, started, reset, hinted and stopped,
 * and the command that opens a miner's Black Box. A bare {@code /telretra} has no action of its own.
 */
public final class TelretraCommands {

    private TelretraCommands() {
    }

    /** Registers {@code /telretra missions|start|stop|reset|hint|box} under the platform's dispatcher. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("telretra")
                .then(Commands.literal("missions").executes(context -> {
                    // Every subcommand requires a player, so running it from the console or a
                    // command block fails in getPlayerOrException.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    sessions(player).list(player);
                    return 1;
                }))
                .then(Commands.literal("start")
                        .then(Commands.argument("id", StringArgumentType.greedyString()).executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            return start(player, StringArgumentType.getString(context, "id"));
                        })))
                .then(Commands.literal("stop").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // The result count is 1 for success and 0 for nothing done, and the same holds
                    // in every branch.
                    return sessions(player).end(player.getUUID(), true) ? 1 : none(player);
                }))
                .then(Commands.literal("reset").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    MissionSession session = sessions(player).of(player).orElse(null);
                    if (session == null) {
                        return none(player);
                    }
                    session.reset();
                    return 1;
                }))
                .then(Commands.literal("hint").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    sessions(player).hint(player);
                    return 1;
                }))
                // The Black Box of a miner: the entity id is looked up in every dimension.
                .then(Commands.literal("box")
                        .then(Commands.argument("miner", IntegerArgumentType.integer()).executes(context -> {
                            CommandSourceStack source = context.getSource();
                            return box(source.getServer(), source.getPlayerOrException(),
                                    IntegerArgumentType.getInteger(context, "miner"));
                        }))));
    }

    /** Opens a miner's Black Box: the editor on the miner, then its last recorded trace. */
    private static int box(MinecraftServer server, ServerPlayer player, int minerId) {
        MinerEntity miner = null;
        // There is no break, so if several levels return a miner for the id, the last level
        // searched wins.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(minerId) instanceof MinerEntity found) {
                miner = found;
            }
        }
        if (miner == null) {
            player.sendSystemMessage(Component.translatable("ui.telretra.terminal.no_miner"));
            return 0;
        }
        // Ownership is checked before the box is read, so a stranger learns nothing about the
        // trace.
        if (!miner.canControl(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("ui.telretra.terminal.not_owner"));
            return 0;
        }
        BlackBoxData box = miner.lastBox().orElse(null);
        if (box == null) {
            player.sendSystemMessage(Component.translatable("ui.telretra.terminal.no_box"));
            return 0;
        }
        // The trace is sent only once the editor is open on the miner. If that fails, the box is
        // not sent.
        if (!TelretraPackets.openEditor(player, miner)) {
            return 0;
        }
        TelretraPackets.sendBlackBox(player, box);
        return 1;
    }

    /** Parses the id and starts its session; a malformed id is reported to the player, never thrown. */
    private static int start(ServerPlayer player, String id) {
        ContentId mission;
        try {
            mission = ContentId.parse(id.strip());
        } catch (IllegalArgumentException e) {
            // The unstripped text is echoed back, so the player sees exactly what was typed.
            player.sendSystemMessage(Component.translatable("ui.telretra.mission.unknown", id));
            return 0;
        }
        // The session layer replies on its own failures; only the count is set here.
        return sessions(player).start(player, mission).isPresent() ? 1 : 0;
    }

    /** The reply for a stop or a reset with nothing running. */
    private static int none(ServerPlayer player) {
        player.sendSystemMessage(Component.translatable("ui.telretra.mission.none"));
        return 0;
    }

    /** The sessions of this player's world. */
    private static MissionSessions sessions(ServerPlayer player) {
        return MissionSessions.of(player.level().getServer());
    }
}
