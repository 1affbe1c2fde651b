package telretra.common.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1935;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import telretra.common.TelretraContent;
import telretra.common.TelretraMod;
import telretra.common.arena.ArenaSlots;
import telretra.common.arena.TelretraArena;
import telretra.common.automaton.ExecutionUnitFactory;
import telretra.common.automaton.LevelAutomata;
import telretra.common.automaton.LevelPlayerSession;
import telretra.common.automaton.MinerEntity;
import telretra.common.config.TelretraConfig;
import telretra.common.content.BuiltinContent;
import telretra.common.content.LoadedContent;
import telretra.common.mission.MissionSession;
import telretra.common.mission.MissionSessions;
import telretra.common.net.Payloads;
import telretra.common.net.ServerNet;
import telretra.common.playtest.PlaytestLog;
import telretra.common.progression.MissionBoardBlock;
import telretra.common.progression.ProgressStore;
import telretra.common.progression.TelretraAdvancements;
import telretra.common.progression.SkillTreeBlock;
import telretra.common.quest.QuestStore;
import telretra.common.quest.Quests;
import telretra.common.terminal.TerminalBlock;
import telretra.common.workshop.FirstJoin;
import telretra.compat.locale.ClientLocale;
import telretra.compat.world.Compat;
import telretra.compat.world.Levels;

/**
 * The server-side dispatcher: routes the loader's lifecycle, tick and join phases to the mod's
 * subsystems. The disk mirror's hooks live in {@link MirrorHooks} and the command tree in
 * {@link TelretraCommands}.
 *
 * <p>One {@link ExecutionUnitFactory} is shared by everything dispatched here.
 */
public final class TelretraServer {

    /** The shared execution-unit factory. */
    public static final ExecutionUnitFactory UNITS = ExecutionUnitFactory.vm();

    /** The bundled {@code telretra-core} pack id. */
    public static final class_2960 CORE_PACK = TelretraMod.id("telretra-core");
    /** The bundled built-in content pack directory. */
    public static final String CORE_PACK_PATH = "resourcepacks/telretra-core";

    /** Where the server config file is read from. */
    private static Path configDir = Path.of("config");
    /** The game directory: playtest logs and disk mirrors are placed under it. */
    private static Path gameDir = Path.of(".");

    /**
     * Only static members; never instantiated.
     */
    private TelretraServer() {
    }

    /**
     * Initializes the mod, records the config and game directories, and installs the server
     * openers.
     *
     * @param configDirectory where the server config file is read from
     * @param gameDirectory   the root for playtest logs and disk mirrors
     */
    public static void initialize(final Path configDirectory, final Path gameDirectory) {
        // The mod initializes first; the directories and the shared units are then recorded before
        // any opener can call into ServerNet.
        TelretraMod.initialize();
        configDir = configDirectory;
        gameDir = gameDirectory;
        ServerNet.setUnits(UNITS);
        installOpeners();
    }

    /** The game directory; the disk mirror roots under it. */
    static Path gameDir() {
        return gameDir;
    }

    /**
     * Wires the common code's openers and senders to {@link ServerNet}: the terminal's editor, the
     * miner's panel, mission reports, the skill tree, the mission board, console lines and black boxes.
     */
    public static void installOpeners() {
        // Terminals always open on main.c, the same file that mirrored edits recompile.
        TerminalBlock.setOpener((player, terminal) -> ServerNet.openEditor(player, terminal, "main.c"));
        MinerEntity.setOpener(ServerNet::openEditor);
        MissionSession.setReporter(
            (player, data) -> ServerNet.send(player, new Payloads.MissionReport(data)));
        SkillTreeBlock.setOpener(ServerNet::openSkillTree);
        MissionBoardBlock.setOpener((player, pos) -> ServerNet.openBoard(player));
        LevelPlayerSession.setConsoleSink(
            (player, line) -> ServerNet.sendConsole(player, line.text(), line.stderr()));
        MinerEntity.setBlackBoxSender(ServerNet::sendBlackBox);
    }

    /** Fills the creative tab with the mod's items, the Code Scroll last. */
    public static void fillCreativeTab(final Consumer<class_1935> output) {
        output.accept(TelretraContent.TERMINAL_ITEM);
        output.accept(TelretraContent.PROGRAM_DISK);
        output.accept(TelretraContent.MINER_EGG);
        output.accept(TelretraContent.BUILDER_EGG);
        output.accept(TelretraContent.FARMER_EGG);
        output.accept(TelretraContent.MINER_ITEM);
        output.accept(TelretraContent.BUILDER_ITEM);
        output.accept(TelretraContent.FARMER_ITEM);
        output.accept(TelretraContent.BUILDER_MODULE);
        output.accept(TelretraContent.FARMER_MODULE);
        TelretraContent.UPGRADES.forEach(output);
        output.accept(TelretraContent.SKILL_TREE_ITEM);
        output.accept(TelretraContent.MISSION_BOARD_ITEM);
        output.accept(TelretraContent.CODEX_ITEM);
        output.accept(TelretraContent.WORKSHOP_BEACON_ITEM);
        output.accept(TelretraContent.SCREEN_ITEM);
        output.accept(TelretraContent.CONSTRUCTION_BEACON_ITEM);
        output.accept(CodeScrolls.ITEM);
    }

    /** Loads the config, then the content, as the server starts. */
    public static void starting(final MinecraftServer server) {
        // The config is installed before content loads, so the reload and anything it triggers see
        // the current settings.
        loadConfig();
        reloadContent(server);
    }

    /**
     * Loads and installs the server config {@code telretra-server.properties} from the config directory,
     * and starts the playtest log when a log path is configured.
     */
    public static TelretraConfig loadConfig() {
        // If a log path is set, it is resolved against the game directory; an empty path leaves
        // the playtest log off.
        final TelretraConfig config = TelretraConfig.load(configDir.resolve("telretra-server.properties"));
        TelretraConfig.install(config);
        if (!config.playtestLogPath().isEmpty()) {
            PlaytestLog.start(
                gameDir.resolve(config.playtestLogPath()),
                config.playtestLogMaxBytes()
            );
        }
        return config;
    }

    /** Reloads the content from the built-in pack and the world's datapack directory. */
    public static LoadedContent reloadContent(final MinecraftServer server) {
        return LoadedContent.reload(server, contentRoots(
            BuiltinContent.root(),
            server.method_27050(class_5218.field_24186)));
    }

    /** The built-in pack first, then the world's pack roots; fails when the built-in pack is missing. */
    static List<Path> contentRoots(
        final Optional<Path> builtin,
        final Path datapackDir
    ) {
        final List<Path> roots = new ArrayList<>();
        // The built-in pack is required and comes first; world packs follow it. Without the
        // built-in pack the server start fails instead of running with no content.
        roots.add(builtin.orElseThrow(() -> new IllegalStateException(
            "The built-in pack " + CORE_PACK_PATH + " is missing")));
        roots.addAll(LoadedContent.worldPackRoots(datapackDir));
        return roots;
    }

    /** Starts the disk mirror when it is enabled. */
    public static void started(final MinecraftServer server) {
        MirrorHooks.started(server);
    }

    /** Per server tick: the disk mirror, then the automata's end-of-tick work. */
    public static void tickServer(final MinecraftServer server) {
        MirrorHooks.tick(server);
        LevelAutomata.endServerTick(server);
    }

    /**
     * One level's tick: mission sessions reconcile with the level, the level's automata tick, then
     * the sessions run their own level tick.
     */
    public static void tickLevel(final class_3218 level) {
        // Sessions reconcile before the automata tick and run their own tick after it, so each
        // level tick starts and ends with session state matching the level.
        final MissionSessions sessions = MissionSessions.of(level.method_8503());
        sessions.reconcile(level);
        LevelAutomata.of(level, UNITS).tick();
        sessions.tickLevel(level);
    }

    /** Stops the disk mirror, then shuts down mission sessions and arena slots. */
    public static void stopping(final MinecraftServer server) {
        // The mirror stops before the sessions end, so no mirrored edit can reach a terminal whose
        // session is being torn down.
        MirrorHooks.stopping(server);
        MissionSessions.shutdown(server);
        ArenaSlots.shutdown(server);
    }

    /** Shuts down the automata and the playtest log, then forgets the server's loaded content. */
    public static void stopped(final MinecraftServer server) {
        // The automata and the log stop before the loaded content is forgotten, so their shutdown
        // can still read it.
        LevelAutomata.shutdown(server);
        PlaytestLog.stop();
        LoadedContent.forget(server);
    }

    /**
     * A player joined: syncs the learned library, restores or leaves a mission session, sends
     * progress, quest state and advancements, then runs the first-join setup.
     */
    public static void joined(final class_3222 player, final MinecraftServer server) {
        // The library is synced first, so later join steps and advancements work from what the
        // client already has.
        CodeScrolls.sync(player);
        onJoin(player, server);
        ServerNet.sendProgress(player, ProgressStore.global().get(player));
        QuestStore.global().joined(player);
        TelretraAdvancements.joined(player, CodeScrolls.learned(player), LoadedContent.of(server)::mission);
        FirstJoin.onJoin(player, server);
    }

    public static void left(final class_3222 player, final MinecraftServer server) {
        // The editor-open flag is cleared for every leaving player, even when the rest of their
        // session state is kept.
        LevelPlayerSession.setEditorOpen(player.method_5667(), false);
        onDisconnect(player, server);
    }

    /**
     * Drops a leaving player's side state; the player's automaton session is kept while a mission
     * session still exists for them.
     */
    public static void onDisconnect(final class_3222 player, final MinecraftServer server) {
        ServerNet.forgetHub(player.method_5667());
        Quests.forget(player.method_5667());
        ClientLocale.left(player);
        // A player who still has a mission session keeps their automaton session, so rejoining can
        // resume the mission.
        if (MissionSessions.of(server).of(player).isEmpty()) {
            LevelPlayerSession.clear(player.method_5667());
        }
    }

    /**
     * On join: puts the player back into their running mission, or sends a player stranded in the
     * arena without one back to spawn.
     */
    public static void onJoin(final class_3222 player, final MinecraftServer server) {
        // A successful rejoin returns the player to their mission, so the arena check is skipped.
        if (MissionSessions.of(server).rejoin(player)) {
            return;
        }
        leaveArenaWithoutSession(player, server);
    }

    /** Sends a player who is in the arena without a mission session to the overworld spawn. */
    static void leaveArenaWithoutSession(final class_3222 player, final MinecraftServer server) {
        // Only a player in the arena level with no mission session is moved; this keeps players
        // from being stranded there after a session ends while they are offline.
        if (Levels.of(player).method_27983().equals(TelretraArena.key())
            && MissionSessions.of(server).of(player).isEmpty()) {
            Compat.sendToSpawn(player, server.method_30002());
        }
    }
}
