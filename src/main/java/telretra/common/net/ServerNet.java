package telretra.common.net;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;
import telretra.common.arena.TelretraArena;
import telretra.common.automaton.ExecutionUnitFactory;
import telretra.common.automaton.LevelAutomata;
import telretra.common.automaton.LevelPlayerSession;
import telretra.common.automaton.MinerEntity;
import telretra.common.config.TelretraConfig;
import telretra.common.content.LoadedContent;
import telretra.common.debug.BlackBoxData;
import telretra.common.debug.DebugOp;
import telretra.common.i18n.ComponentMessages;
import telretra.common.mirror.MirrorSync;
import telretra.common.mission.MissionSession;
import telretra.common.mission.MissionSessions;
import telretra.common.playtest.PlaytestLog;
import telretra.common.progression.BoardData;
import telretra.common.progression.ProgressStore;
import telretra.common.progression.ProgressSyncData;
import telretra.common.progression.TelretraAdvancements;
import telretra.common.quest.QuestState;
import telretra.common.terminal.EditorProfiles;
import telretra.common.terminal.FileOperations;
import telretra.common.terminal.Markers;
import telretra.common.terminal.ProgramCompiler;
import telretra.common.terminal.ProgramDisk;
import telretra.common.terminal.TerminalBlockEntity;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.compat.world.Levels;
import telretra.content.ContentId;
import telretra.content.compile.ProgramCompilation;
import telretra.content.model.Mission;
import telretra.content.progression.PlayerProgress;
import telretra.lang.profile.LanguageProfile;
import telretra.lang.profile.Profiles;

/// The server side of the Telretra network: sends server->client payloads and handles the
/// server-bound requests from terminals and editors.
public final class ServerNet {

    // Translation keys of the player-facing messages.
    public static final String NO_MINER_KEY = "ui.telretra.terminal.no_miner";
    public static final String NO_MISSION_KEY = "ui.telretra.terminal.no_mission";
    public static final String COMPILED_KEY = "ui.telretra.terminal.compiled";
    public static final String STARTED_KEY = "ui.telretra.terminal.started";
    public static final String STOPPED_KEY = "ui.telretra.terminal.stopped";
    public static final String NOT_YOURS_KEY = "ui.telretra.terminal.not_yours";
    public static final String NOT_OWNER_KEY = "ui.telretra.terminal.not_owner";
    public static final String NO_BOX_KEY = "ui.telretra.terminal.no_box";
    public static final String LOCKED_KEY = "ui.telretra.board.locked";
    public static final String FILE_REFUSED_KEY = "ui.telretra.terminal.file_refused";
    public static final String DATA_UNREADABLE_KEY = "ui.telretra.terminal.data_unreadable";

    /**
     * This set holds the player UUIDs whose hub opening was already logged. Entries stay until
     * forgetHub removes them.
     */
    private static final Set<UUID> HUB_LOGGED = ConcurrentHashMap.newKeySet();

    /**
     * Until setSender runs, every payload is dropped with a warning instead of being sent.
     */
    private static Sender sender = (player, type, payload) -> TelretraMod.LOGGER.warn(
            "No packet sender installed; {} to {} dropped", type.id(), player);
    private static ExecutionUnitFactory units = ExecutionUnitFactory.vm();

    private ServerNet() {
    }

    /// Installs the packet sender. All payloads sent by this class leave through it.
    public static void setSender(Sender newSender) {
        sender = newSender;
    }

    /// Installs the execution unit factory used for runs outside a mission.
    public static void setUnits(ExecutionUnitFactory newUnits) {
        units = newUnits;
    }

    /// The current execution unit factory.
    public static ExecutionUnitFactory units() {
        return units;
    }

    /// Sends one server->client payload.
    public static void send(class_3222 player, Object payload) {
        sender.send(player, Payloads.of(payload), payload);
    }

    /// Entry of a terminal packet: validates the position, then runs the action against the
    /// reachable terminal.
    public static void onTerminal(class_3222 player, class_2338 pos, Consumer<TerminalBlockEntity> action) {
        TerminalBlockEntity terminal = reachableTerminal(player, pos);
        if (terminal != null) {
            action.accept(terminal);
        }
    }

    /// Passes one console input line to the player's session.
    public static void offerLine(class_3222 player, String line) {
        LevelPlayerSession.offer(player.method_5667(), line);
    }

    /// Records whether the player's editor is open.
    public static void editorState(class_3222 player, boolean open) {
        LevelPlayerSession.setEditorOpen(player.method_5667(), open);
    }

    /// Backs up the terminal file through mirror sync, if the server has one.
    public static void mirrorBackup(class_3222 player, TerminalBlockEntity terminal, String path) {
        MirrorSync.of(Levels.of(player).method_8503()).ifPresent(sync -> sync.backup(terminal, path));
    }

    /// Saves the file first, then compiles main.c from what was saved, running it if asked.
    public static void saveAndCompile(class_3222 player, TerminalBlockEntity terminal,
                                      String path, String text, boolean run) {
        // Compiling runs only after a successful save. It always compiles main.c, whatever path
        // was saved, and uses the installed units rather than a session's.
        if (save(player, terminal, path, text)) {
            compile(player, terminal, "main.c", run, units);
        }
    }

    /// Runs the editor's debug op against the player's controllable miner and records it in the
    /// playtest log.
    public static void debugControl(class_3222 player, TerminalBlockEntity terminal,
                                    DebugOp op, String path, int line) {
        var session = session(player, terminal).orElse(null);
        MinerEntity miner = controllable(player, terminal, session);
        if (miner != null) {
            miner.debugControl(op, path, line);
            PlaytestLog.global().debug(LevelAutomata.tickOf(Levels.of(player)),
                    player.method_5667(),
                    session == null ? null : session.mission().id(), op);
        }
    }

    /// Sends a miner's black box to the player.
    public static void sendBlackBox(class_3222 player, BlackBoxData box) {
        send(player, new Payloads.BlackBox(box));
    }

    /// Sends console output to the player's terminal screen.
    public static void sendConsole(class_3222 player, String text, boolean isErr) {
        // Sent in chunks of at most 32767 chars, never splitting a surrogate pair across chunks.
        int from = 0;
        while (from < text.length()) {
            // Advances at most 32767 chars per chunk. For a 70000-char text the chunks start at 0,
            // 32767 and 65534, and the last one holds 4466 chars.
            int to = Math.min(text.length(), from + Wire.MAX_STRING);
            // Stepping back one char keeps a high surrogate with its low half in the next chunk.
            // This applies only when the chunk is not the last, so the final chunk is sent whole.
            if (to < text.length() && Character.isHighSurrogate(text.charAt(to - 1))) {
                to--;
            }
            send(player, new Payloads.ConsoleText(text.substring(from, to), isErr));
            from = to;
        }
    }

    /// Sends the player's progress against the loaded mission order and the current config.
    public static void sendProgress(class_3222 player, PlayerProgress progress) {
        send(player, new Payloads.ProgressSync(
                ProgressSyncData.of(LoadedContent.of(Levels.of(player).method_8503()).missionOrder(),
                        progress, TelretraConfig.current().storyEnabled(),
                        TelretraConfig.current().blocksEnabled())));
    }

    /// Sends the player's finished objectives and codex entries.
    public static void sendQuests(class_3222 player, QuestState state) {
        send(player, new Payloads.QuestSync(
                List.copyOf(state.done()), List.copyOf(state.codex())));
    }

    /// Sends the learned library entry ids.
    public static void sendLibrarySync(class_3222 player, java.util.List<String> entryIds) {
        send(player, new Payloads.LibrarySync(entryIds));
    }

    /// The board data for the player, with texts in their locale.
    public static BoardData board(class_3222 player) {
        ComponentMessages messages = ComponentMessages.forPlayer(player);
        return BoardData.of(LoadedContent.of(Levels.of(player).method_8503()).missionOrder(),
                ProgressStore.global().get(player),
                key -> messages.text(key, Map.of()));
    }

    /// Opens the skill-tree screen on the player's client.
    public static void openSkillTree(class_3222 player) {
        send(player, new Payloads.OpenSkillTree());
    }

    /// Opens the board, or says why it cannot. Empty while story progression is toggled off.
    public static Optional<BoardData> openBoard(class_3222 player) {
        if (!TelretraConfig.current().storyEnabled()) {
            Compat.tell(player, Texts.translatable("ui.telretra.mission.story_disabled"));
            return Optional.empty();
        }
        BoardData board = board(player);
        send(player, new Payloads.OpenBoard(board));
        return Optional.of(board);
    }

    /// Logs the player's first hub opening; false when it was already logged.
    public static boolean hubOpened(class_3222 player) {
        // add returns false for a UUID already present, so each player is logged once until
        // forgetHub is called.
        if (!HUB_LOGGED.add(player.method_5667())) {
            return false;
        }
        PlaytestLog.global().hubOpened(LevelAutomata.tickOf(Levels.of(player)), player.method_5667());
        return true;
    }

    /// Clears the player's hub-opened mark.
    public static void forgetHub(UUID player) {
        HUB_LOGGED.remove(player);
    }

    /// Starts a mission in the arena level for a player, telling them why when it cannot.
    public static Optional<MissionSession> startMission(class_3222 player, String missionId) {
        Optional<class_3218> arena =
                TelretraArena.level(Levels.of(player).method_8503());
        if (arena.isEmpty()) {
            Compat.tell(player, Texts.translatable("ui.telretra.mission.no_arena"));
            return Optional.empty();
        }
        return startMission(player, missionId, arena.get());
    }

    /// The same, on a caller's level.
    public static Optional<MissionSession> startMission(class_3222 player, String missionId,
                                                        class_3218 level) {
        // A dead player cannot start a mission.
        if (!player.method_5805()) {
            return Optional.empty();
        }
        ContentId id;
        try {
            id = ContentId.parse(missionId);
        } catch (IllegalArgumentException e) {
            Compat.tell(player, Texts.translatable("ui.telretra.mission.unknown", missionId));
            return Optional.empty();
        }
        LoadedContent content = LoadedContent.of(Levels.of(player).method_8503());
        Optional<Mission> mission = content.mission(id);
        if (mission.isEmpty()) {
            Compat.tell(player, Texts.translatable("ui.telretra.mission.unknown", missionId));
            return Optional.empty();
        }
        // This is checked against stored progress, so a locked mission cannot be started by naming
        // its id directly.
        if (!content.missionOrder().available(ProgressStore.global().get(player), mission.get())) {
            Compat.tell(player, Texts.translatable("ui.telretra.board.locked"));
            return Optional.empty();
        }
        MissionSessions sessions = MissionSessions.of(Levels.of(player).method_8503());
        // A finished session is ended so that the new one can start.
        if (sessions.of(player).filter(s -> s.state() == MissionSession.State.FINISHED).isPresent()) {
            sessions.end(player.method_5667(), true);
        }
        return sessions.start(player, id, level);
    }

    /// Reveals the hint of the player's mission when that mission owns the terminal position.
    public static void revealHint(class_3222 player, class_2338 terminalPos) {
        MissionSessions.of(Levels.of(player).method_8503()).of(player)
                .filter(s -> s.owns(s.level(), terminalPos))
                .ifPresent(MissionSession::revealHint);
    }

    /// The save path: refuses unreadable projects and writes the file limits reject, telling the
    /// player why.
    public static boolean save(class_3222 player, TerminalBlockEntity terminal,
                               String path, String text) {
        if (terminal.projectKeptRaw()) {
            Compat.tell(player, Texts.translatable(DATA_UNREADABLE_KEY));
            return false;
        }
        Optional<FileOperations.Refusal> refused = FileOperations.refuseWrite(
                terminal.files().keySet(), path, text.length(), TelretraConfig.current());
        if (refused.isPresent()) {
            Compat.tell(player, Texts.translatable(refused.get().key(),
                    refused.get().arguments().toArray()));
            return false;
        }
        return terminal.write(path, text);
    }

    /// Creates, renames or deletes one terminal file and answers with the file changes made.
    public static void fileOperation(class_3222 player, TerminalBlockEntity terminal,
                                     Payloads.FileOperation.Op op, String path, String to) {
        class_2338 at = terminal.method_11016();
        if (terminal.projectKeptRaw()) {
            Compat.tell(player, Texts.translatable(DATA_UNREADABLE_KEY));
            return;
        }
        // This refusal is checked before the switch, so no create is attempted for a rejected
        // path.
        if (op == Payloads.FileOperation.Op.CREATE
                && FileOperations.refuseCreate(terminal.files().keySet(), path).isPresent()) {
            Compat.tell(player, Texts.translatable(FILE_REFUSED_KEY, path));
            return;
        }
        boolean applied = switch (op) {
            // A create writes an empty file through save, so the write limits and the
            // unreadable-project guard also apply to new files.
            case CREATE -> save(player, terminal, path, "");
            case RENAME -> terminal.rename(path, to);
            case DELETE -> terminal.delete(path);
        };
        if (!applied) {
            // A refused create has already been explained by save.
            if (op != Payloads.FileOperation.Op.CREATE) {
                Compat.tell(player, Texts.translatable(FILE_REFUSED_KEY, path));
            }
            return;
        }
        switch (op) {
            case CREATE -> send(player, new Payloads.FileChanged(at, path, ""));
            case RENAME -> {
                // A rename is reported as a removal of the old path plus the full text under the
                // new one.
                send(player, new Payloads.FileRemoved(at, path));
                send(player, new Payloads.FileChanged(at, to, terminal.text(to)));
            }
            case DELETE -> send(player, new Payloads.FileRemoved(at, path));
        }
    }

    /// The run buttons. Run over a missing or finished miner compiles and starts afresh; over a
    /// paused one it resumes.
    public static void control(class_3222 player, TerminalBlockEntity terminal,
                               Payloads.RunControl.Command command, ExecutionUnitFactory units) {
        var session = session(player, terminal).orElse(null);
        switch (command) {
            case RUN -> {
                MinerEntity miner = linked(player, terminal, session);
                // A missing or finished miner means a fresh compile and start. A live miner that
                // is not paused is left running, so a repeated RUN does nothing.
                if (miner == null || miner.data().state().isTerminal()) {
                    compile(player, terminal, "main.c", true, units);
                } else if (miner.paused() && controllable(player, terminal, session) != null) {
                    miner.resume();
                }
            }
            case PAUSE -> {
                MinerEntity miner = controllable(player, terminal, session);
                if (miner != null) {
                    miner.pause();
                }
            }
            case STEP -> {
                MinerEntity miner = controllable(player, terminal, session);
                if (miner != null) {
                    miner.requestStep();
                }
            }
            case STOP -> stop(player, terminal);
            case RESET -> {
                if (session == null) {
                    Compat.tell(player, Texts.translatable(NO_MISSION_KEY));
                } else {
                    session.reset();
                }
            }
        }
    }

    /// Opens the editor on a terminal file, if the player may access the terminal.
    public static boolean openEditor(class_3222 player, TerminalBlockEntity terminal, String path) {
        Optional<Payloads.OpenEditor> open = editorFor(player, terminal, path);
        open.ifPresent(payload -> send(player, payload));
        return open.isPresent();
    }

    /// Opens the editor on a miner's program.
    public static boolean openEditor(class_3222 player, MinerEntity miner) {
        Optional<Payloads.OpenEditor> open = editorFor(player, miner);
        open.ifPresent(payload -> send(player, payload));
        return open.isPresent();
    }

    /// The editor payload for a terminal without sending it. A linked miner's program is adopted
    /// into the terminal first.
    public static Optional<Payloads.OpenEditor> editorFor(class_3222 player,
                                                          TerminalBlockEntity terminal, String path) {
        if (!accessible(player, terminal)) {
            return Optional.empty();
        }
        MissionSession session = session(player, terminal).orElse(null);
        MinerEntity miner = linked(player, terminal, session);
        if (miner != null) {
            // The miner's program is copied into the terminal before the payload is built, so the
            // editor opens on the adopted files.
            ProgramDisk.adopt((net.minecraft.server.level.ServerPlayer) player, terminal, miner);
        }
        return Optional.of(new Payloads.OpenEditor(terminal.method_11016(), path, terminal.files(),
                terminal.profile(), session == null ? "" : session.modelId(),
                miner == null ? -1 : miner.entityId()));
    }

    /// The editor payload for a miner without sending it: the terminal it belongs to when there is
    /// one, otherwise the miner's own project if the player may control it.
    public static Optional<Payloads.OpenEditor> editorFor(class_3222 player, MinerEntity miner) {
        Optional<TerminalBlockEntity> installed =
                TerminalBlockEntity.forMiner(Levels.of(player), miner, player.method_5667());
        if (installed.isPresent()) {
            // A miner installed in a terminal always opens that terminal's main.c, under its
            // access rules.
            return editorFor(player, installed.get(), "main.c");
        }
        if (!miner.canControl(player.method_5667())) {
            Compat.tell(player, Texts.translatable(NOT_OWNER_KEY));
            return Optional.empty();
        }
        // The fallback opens at the miner's position with the SANDBOX profile and no model.
        return Optional.of(new Payloads.OpenEditor(miner.blockPos(), "main.c",
                miner.data().project().files(), Profiles.SANDBOX.id(), "", miner.entityId()));
    }

    // The terminal is not another player's mission terminal, and its linked miner, if any, is
    // controllable by the player.
    private static boolean accessible(class_3222 player, TerminalBlockEntity terminal) {
        if (foreign(player, terminal)) {
            return false;
        }
        MinerEntity miner = linked(player, terminal, session(player, terminal).orElse(null));
        if (miner != null && !miner.canControl(player.method_5667())) {
            Compat.tell(player, Texts.translatable(NOT_OWNER_KEY));
            return false;
        }
        return true;
    }

    // The player's mission session, if it owns the terminal.
    private static Optional<MissionSession> session(class_3222 player, TerminalBlockEntity terminal) {
        return MissionSessions.of(Levels.of(player).method_8503()).of(player).filter(s -> s.owns(terminal));
    }

    /// The session's miner, or without a session the terminal's bound miner.
    private static @Nullable MinerEntity linked(class_3222 player, TerminalBlockEntity terminal,
                                              @Nullable MissionSession session) {
        return session == null
                ? terminal.boundMiner(Levels.of(player), player.method_5667()).orElse(null)
                : session.miner().orElse(null);
    }

    // The linked miner if the player may control it; otherwise tells the player why and is null.
    private static @Nullable MinerEntity controllable(class_3222 player, TerminalBlockEntity terminal,
                                                    @Nullable MissionSession session) {
        MinerEntity miner = linked(player, terminal, session);
        if (miner == null) {
            Compat.tell(player, Texts.translatable(NO_MINER_KEY));
            return null;
        }
        if (!miner.canControl(player.method_5667())) {
            Compat.tell(player, Texts.translatable(NOT_OWNER_KEY));
            return null;
        }
        return miner;
    }

    // True, with a message, when another player's mission session owns the terminal.
    private static boolean foreign(class_3222 player, TerminalBlockEntity terminal) {
        // Only a session owned by someone else counts, so a terminal with no session, or with the
        // player's own, is not foreign.
        boolean foreign = MissionSessions.of(Levels.of(player).method_8503()).ownerOf(terminal)
                .filter(s -> !s.owner().equals(player.method_5667())).isPresent();
        if (foreign) {
            Compat.tell(player, Texts.translatable(NOT_YOURS_KEY));
        }
        return foreign;
    }

    /// The diagnostics payload for a report: its success and the markers for the given file.
    public static Payloads.Diagnostics diagnostics(ProgramCompilation.Report report, String file) {
        return new Payloads.Diagnostics(report.success(), Markers.of(report, file));
    }

    /// Compiles a terminal's files, reports the result, and starts the miner on success when asked.
    public static ProgramCompilation.Report compile(class_3222 player, TerminalBlockEntity terminal,
                                                    String main, boolean run,
                                                    ExecutionUnitFactory units) {
        if (terminal.projectKeptRaw()) {
            Compat.tell(player, Texts.translatable(DATA_UNREADABLE_KEY));
            // A project kept raw yields a failed report with no entries, and nothing is sent to
            // the client.
            return new ProgramCompilation.Report(false, java.util.List.of());
        }
        MissionSession session = session(player, terminal).orElse(null);
        // The language profile is the terminal's, narrowed by the mission's model, or without a
        // session by the kits of the bound miner.
        LanguageProfile editorProfile = EditorProfiles.byId(terminal.profile());
        // The bound miner is only looked up without a session, since a session's model takes
        // precedence over the miner's kits.
        MinerEntity bound = session == null ? linked(player, terminal, null) : null;
        LanguageProfile profile = session != null
                ? EditorProfiles.forModel(editorProfile, session.modelId())
                : bound != null
                        ? EditorProfiles.forKits(editorProfile, bound.kits())
                        : editorProfile;
        ProgramCompilation.Report report = ProgramCompiler.compile(terminal.files(),
                main, ComponentMessages.locale(player), profile);
        for (String chunk : report.rendered()) {
            Compat.tell(player, Texts.literal(chunk));
        }
        send(player, diagnostics(report, main));
        // The compiled message only for a report without any diagnostics.
        if (report.success() && report.entries().isEmpty()) {
            Compat.tell(player, Texts.translatable(COMPILED_KEY));
        }
        TelretraAdvancements.fire(player, report.success() ? "compiled" : "compile_error", 1);
        if (session != null) {
            session.onCompiled(report);
        }
        // A failed compile never starts the miner, even when run was asked for.
        if (run && report.success()) {
            if (session != null) {
                // beforeRun comes before the control check, so a session is prepared even when no
                // controllable miner turns up.
                session.beforeRun();
            }
            MinerEntity miner = controllable(player, terminal, session);
            // Outside a mission the miner runs on the installed factory. Inside one it runs on the
            // session's units.
            if (miner != null && miner.start(terminal.files(), player.method_5667(),
                    session == null ? units : session.units())) {
                Compat.tell(player, Texts.translatable(STARTED_KEY));
                // Reads main.c from the terminal even when a different main was compiled.
                TelretraAdvancements.started(player, terminal.files().getOrDefault("main.c", ""));
                if (session != null) {
                    session.onRunStarted();
                }
            }
        }
        return report;
    }

    /// Stops the running miner; a mission session is told about the stop.
    public static void stop(class_3222 player, TerminalBlockEntity terminal) {
        MissionSession session = session(player, terminal).orElse(null);
        MinerEntity miner = controllable(player, terminal, session);
        // Stopping an already finished miner is a silent no-op, and onStopped is never called for
        // it.
        if (miner == null || miner.data().state().isTerminal()) {
            return;
        }
        // Without a session the message comes before the stop. With a session the message follows
        // onStopped, so anything the session tells the player comes first.
        if (session == null) {
            Compat.tell(player, Texts.translatable(STOPPED_KEY));
            miner.stop();
        } else {
            miner.stop();
            session.onStopped();
            Compat.tell(player, Texts.translatable(STOPPED_KEY));
        }
    }

    /// The gate every terminal operation passes: the position must hold a loaded terminal within
    /// reach of the player, or of the miner it drives, and the player must have access to it.
    public static @Nullable TerminalBlockEntity reachableTerminal(class_3222 player, class_2338 pos) {
        // The load check comes before the block entity lookup, so a packet naming an unloaded
        // position cannot make the server load the chunk.
        if (Levels.of(player).method_8477(pos) && Levels.of(player).method_8321(pos) instanceof TerminalBlockEntity terminal) {
            // Out of the player's own reach, the terminal still counts as reachable when its
            // linked miner is within 1.0 of the player.
            if (!Compat.reachesBlock(player, pos, 1.0)) {
                MissionSession session = session(player, terminal).orElse(null);
                MinerEntity miner = linked(player, terminal, session);
                if (miner == null || !miner.reaches(player, 1.0)) {
                    return null;
                }
            }
            // A reachable terminal still fails when another player's mission owns it or its linked
            // miner belongs to someone else. Either case tells the player why.
            return accessible(player, terminal) ? terminal : null;
        }
        return null;
    }

    /// Sends one server->client packet.
    @FunctionalInterface
    public interface Sender {
        void send(class_3222 player, PayloadType<?> type, Object payload);
    }
}
