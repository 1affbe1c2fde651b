/*
 * Defines every packet as a record holding a static PayloadType, built from a name, the record
 * class, a Wire.Codec pair, a default instance and, for server-bound packets, a handler given the
 * sending player and the decoded record. Most server-bound handlers pass the packet's block
 * position to ServerNet.onTerminal, which hands a terminal to the specific ServerNet action. Each
 * codec's read must take the fields in the order its write put them, since read consumes the
 * buffer in sequence. The shared field codecs sit in Codecs and are imported statically; ALL lists
 * every type, and of() finds a payload's type by its exact class.
 */
package telretra.common.net;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;

import telretra.common.debug.BlackBoxData;
import telretra.common.debug.DebugOp;
import telretra.common.mission.ReportData;
import telretra.common.progression.BoardData;
import telretra.common.progression.ProgressSyncData;
import telretra.common.quest.Quests;
import telretra.common.terminal.Marker;
import telretra.common.terminal.ProgramCompiler;
import telretra.common.terminal.TerminalBlockEntity;
import telretra.compat.locale.ClientLocale;

import static telretra.common.net.Payloads.Codecs.*;

/// Every packet between client and server: its record, its wire codec and, for a packet that
/// travels to the server, the {@link ServerNet} method that handles it.
public final class Payloads {

    private Payloads() {}

    /// The shared wire forms. They live apart from {@link #ALL} so that a record's type can be
    /// initialised before this class.
    static final class Codecs {
        static final Wire.Codec<String> S = Wire.STRING;
        /**
         * ID is the bounded string form used for paths, ids, codes and keys; S is used for free
         * text such as file contents and messages.
         */
        static final Wire.Codec<String> ID = Wire.string(128);
        static final Wire.Codec<Integer> I = Wire.VAR_INT;
        static final Wire.Codec<Long> L = Wire.VAR_LONG;
        static final Wire.Codec<Boolean> B = Wire.BOOL;
        static final Wire.Codec<class_2338> POS = Wire.BLOCK_POS;
        /**
         * IDS carries up to 1024 bounded ids, TEXTS up to 1024 free texts.
         */
        static final Wire.Codec<List<String>> IDS = Wire.list(ID, 1024);
        static final Wire.Codec<List<String>> TEXTS = Wire.list(S, 1024);
        /**
         * A terminal's file map, path to text, limited to the terminal's maximum file count.
         */
        static final Wire.Codec<Map<String, String>> FILES =
            Wire.map(ID, S, TerminalBlockEntity.MAX_FILES);
        /**
         * The block position every default instance uses.
         */
        static final class_2338 ORIGIN = new class_2338(0, 0, 0);

        private Codecs() {}
    }

    // --- player -> server ---------------------------------------------------

    public record SaveFile(class_2338 pos, String path, String text) {
        /**
         * Written as position, path, text; the handler saves through the terminal onTerminal
         * supplies for that position.
         */
        public static final PayloadType<SaveFile> TYPE = PayloadType.toServer("save_file", SaveFile.class,
                new Wire.Codec<>((b, v) -> { POS.write(b, v.pos); ID.write(b, v.path); S.write(b, v.text); },
                        b -> new SaveFile(POS.read(b), ID.read(b), S.read(b))),
                new SaveFile(ORIGIN, "", ""),
                (player, p) -> ServerNet.onTerminal(player, p.pos,
                        terminal -> ServerNet.save(player, terminal, p.path, p.text)));
    }

    public record CompileRequest(class_2338 pos, String path, String text, boolean run) {
        /**
         * Like SaveFile plus a run flag, which saveAndCompile receives unchanged.
         */
        public static final PayloadType<CompileRequest> TYPE = PayloadType.toServer("compile_request",
                CompileRequest.class,
                new Wire.Codec<>((b, v) -> {
                    POS.write(b, v.pos); ID.write(b, v.path); S.write(b, v.text); B.write(b, v.run);
                }, b -> new CompileRequest(POS.read(b), ID.read(b), S.read(b), B.read(b))),
                new CompileRequest(ORIGIN, "", "", false),
                (player, p) -> ServerNet.onTerminal(player, p.pos,
                        terminal -> ServerNet.saveAndCompile(player, terminal, p.path, p.text, p.run)));
    }

    public record RunControl(class_2338 pos, Command command) {
        public enum Command { RUN, PAUSE, STEP, STOP, RESET }

        /**
         * The command travels through Wire.enumeration; the default instance holds STOP.
         */
        private static final Wire.Codec<Command> COMMAND = Wire.enumeration(Command.class);

        /**
         * The handler also passes the shared unit table from ServerNet.units() to control.
         */
        public static final PayloadType<RunControl> TYPE = PayloadType.toServer("run_control", RunControl.class,
                new Wire.Codec<>((b, v) -> { POS.write(b, v.pos); COMMAND.write(b, v.command); },
                        b -> new RunControl(POS.read(b), COMMAND.read(b))),
                new RunControl(ORIGIN, Command.STOP),
                (player, p) -> ServerNet.onTerminal(player, p.pos,
                        terminal -> ServerNet.control(player, terminal, p.command, ServerNet.units())));
    }

    public record TerminalInput(String line) {
        /**
         * Carries no position: the line goes to offerLine with only the sending player.
         */
        public static final PayloadType<TerminalInput> TYPE = PayloadType.toServer("terminal_input",
                TerminalInput.class, new Wire.Codec<>((b, v) -> S.write(b, v.line), b -> new TerminalInput(S.read(b))),
                new TerminalInput(""), (player, p) -> ServerNet.offerLine(player, p.line));
    }

    public record RevealHint(class_2338 pos) {
        /**
         * The position goes straight to revealHint rather than through onTerminal.
         */
        public static final PayloadType<RevealHint> TYPE = PayloadType.toServer("reveal_hint", RevealHint.class,
                new Wire.Codec<>((b, v) -> POS.write(b, v.pos), b -> new RevealHint(POS.read(b))),
                new RevealHint(ORIGIN), (player, p) -> ServerNet.revealHint(player, p.pos));
    }

    /**
     * For REWIND and FORWARD, line holds the number of History steps rather than a source line.
     */
    public record DebugControl(class_2338 pos, DebugOp op, String path, int line) {
        private static final Wire.Codec<DebugOp> OP = Wire.enumeration(DebugOp.class);

        public static final PayloadType<DebugControl> TYPE = PayloadType.toServer("debug_control",
                DebugControl.class,
                new Wire.Codec<>((b, v) -> {
                    POS.write(b, v.pos); OP.write(b, v.op); ID.write(b, v.path); I.write(b, v.line);
                }, b -> new DebugControl(POS.read(b), OP.read(b), ID.read(b), I.read(b))),
                new DebugControl(ORIGIN, DebugOp.values()[0], "", 0),
                (player, p) -> ServerNet.onTerminal(player, p.pos,
                        terminal -> ServerNet.debugControl(player, terminal, p.op, p.path, p.line)));
    }

    public record FileOperation(class_2338 pos, Op op, String path, String to) {
        public enum Op { CREATE, RENAME, DELETE }

        private static final Wire.Codec<Op> OP = Wire.enumeration(Op.class);

        /**
         * The fixed form always writes both path and to, so to is sent even for CREATE and DELETE.
         */
        public static final PayloadType<FileOperation> TYPE = PayloadType.toServer("file_operation",
                FileOperation.class,
                new Wire.Codec<>((b, v) -> {
                    POS.write(b, v.pos); OP.write(b, v.op); ID.write(b, v.path); ID.write(b, v.to);
                }, b -> new FileOperation(POS.read(b), OP.read(b), ID.read(b), ID.read(b))),
                new FileOperation(ORIGIN, Op.CREATE, "", ""),
                (player, p) -> ServerNet.onTerminal(player, p.pos,
                        terminal -> ServerNet.fileOperation(player, terminal, p.op, p.path, p.to)));
    }

    public record MirrorBackup(class_2338 pos, String path) {
        /**
         * Position and path only; mirrorBackup receives the terminal and the path.
         */
        public static final PayloadType<MirrorBackup> TYPE = PayloadType.toServer("mirror_backup",
                MirrorBackup.class,
                new Wire.Codec<>((b, v) -> { POS.write(b, v.pos); ID.write(b, v.path); },
                        b -> new MirrorBackup(POS.read(b), ID.read(b))),
                new MirrorBackup(ORIGIN, ""),
                (player, p) -> ServerNet.onTerminal(player, p.pos,
                        terminal -> ServerNet.mirrorBackup(player, terminal, p.path)));
    }

    public record EditorState(boolean open) {
        /**
         * A single flag that reaches editorState with the player.
         */
        public static final PayloadType<EditorState> TYPE = PayloadType.toServer("editor_state", EditorState.class,
                new Wire.Codec<>((b, v) -> B.write(b, v.open), b -> new EditorState(B.read(b))),
                new EditorState(false), (player, p) -> ServerNet.editorState(player, p.open));
    }

    public record HubOpened() {
        /**
         * Carries no fields; Wire.unit is given the instance to produce.
         */
        public static final PayloadType<HubOpened> TYPE = PayloadType.toServer("hub_opened", HubOpened.class,
                Wire.unit(new HubOpened()), new HubOpened(), (player, p) -> ServerNet.hubOpened(player));
    }

    public record OpenBoardRequest() {
        /**
         * Same empty form as HubOpened; the handler calls openBoard for the player.
         */
        public static final PayloadType<OpenBoardRequest> TYPE = PayloadType.toServer("open_board_request",
                OpenBoardRequest.class, Wire.unit(new OpenBoardRequest()), new OpenBoardRequest(),
                (player, p) -> ServerNet.openBoard(player));
    }

    public record StartMission(String missionId) {
        /**
         * The mission id is a bounded id, passed to startMission as a string.
         */
        public static final PayloadType<StartMission> TYPE = PayloadType.toServer("start_mission",
                StartMission.class,
                new Wire.Codec<>((b, v) -> ID.write(b, v.missionId), b -> new StartMission(ID.read(b))),
                new StartMission(""), (player, p) -> ServerNet.startMission(player, p.missionId));
    }

    public record CodexRead(String entry) {
        /**
         * Handled by Quests.codexRead rather than ServerNet.
         */
        public static final PayloadType<CodexRead> TYPE = PayloadType.toServer("codex_read", CodexRead.class,
                new Wire.Codec<>((b, v) -> ID.write(b, v.entry), b -> new CodexRead(ID.read(b))),
                new CodexRead(""), (player, p) -> Quests.codexRead(player, p.entry));
    }

    public record LanguageReport(String code) {
        /**
         * The locale code is a bounded id and the default instance holds en_us;
         * ClientLocale.reported records it for the player.
         */
        public static final PayloadType<LanguageReport> TYPE = PayloadType.toServer("language_report",
                LanguageReport.class,
                new Wire.Codec<>((b, v) -> ID.write(b, v.code), b -> new LanguageReport(ID.read(b))),
                new LanguageReport("en_us"), (player, p) -> ClientLocale.reported(player, p.code));
    }

    // --- server -> client ---------------------------------------------------

    public record OpenEditor(class_2338 terminal, String path, Map<String, String> files, String profile,
                             String model, int miner) {
        /**
         * Client-bound types take no handler; the default opens main.c with no files and miner -1.
         */
        public static final PayloadType<OpenEditor> TYPE = PayloadType.toClient("open_editor", OpenEditor.class,
                new Wire.Codec<>((b, v) -> {
                    // Order is terminal, path, files, profile, model, miner, matched by the reader
                    // below.
                    POS.write(b, v.terminal); ID.write(b, v.path); FILES.write(b, v.files);
                    ID.write(b, v.profile); ID.write(b, v.model); I.write(b, v.miner);
                }, b -> new OpenEditor(POS.read(b), ID.read(b), FILES.read(b), ID.read(b), ID.read(b), I.read(b))),
                new OpenEditor(ORIGIN, "main.c", Map.of(), "", "", -1));
    }

    public record Diagnostics(boolean success, List<Marker> markers) {
        /**
         * Markers are capped at ProgramCompiler.MAX_ENTRIES per packet.
         */
        private static final Wire.Codec<List<Marker>> MARKERS = Wire.list(new Wire.Codec<>((b, m) -> {
            // Line, column and length are ints, the code a bounded id, the message free text, then
            // the error flag.
            I.write(b, m.line()); I.write(b, m.column()); I.write(b, m.length()); ID.write(b, m.code());
            S.write(b, m.message()); B.write(b, m.error());
        }, b -> new Marker(I.read(b), I.read(b), I.read(b), ID.read(b), S.read(b), B.read(b))),
                ProgramCompiler.MAX_ENTRIES);

        /**
         * The success flag precedes the markers; the default reports success with none.
         */
        public static final PayloadType<Diagnostics> TYPE = PayloadType.toClient("diagnostics", Diagnostics.class,
                new Wire.Codec<>((b, v) -> { B.write(b, v.success); MARKERS.write(b, v.markers); },
                        b -> new Diagnostics(B.read(b), MARKERS.read(b))),
                new Diagnostics(true, List.of()));
    }

    public record MissionReport(ReportData data) {
        private static final Wire.Codec<ReportData.Verdict> VERDICT = Wire.enumeration(ReportData.Verdict.class);
        private static final Wire.Codec<ReportData.StarRow> STAR = new Wire.Codec<>(
                (b, r) -> { ID.write(b, r.id()); S.write(b, r.condition()); B.write(b, r.earned()); },
                b -> new ReportData.StarRow(ID.read(b), S.read(b), B.read(b)));
        private static final Wire.Codec<ReportData.TestRow> TEST = new Wire.Codec<>(
                (b, r) -> { ID.write(b, r.id()); B.write(b, r.hidden()); B.write(b, r.succeeded()); },
                b -> new ReportData.TestRow(ID.read(b), B.read(b), B.read(b)));
        /**
         * The whole report as one codec, with nested records flattened field by field.
         */
        private static final Wire.Codec<ReportData> DATA = new Wire.Codec<>((b, d) -> {
            // The terminal goes as a raw long via writeLong, not through L, and is read back with
            // readLong; the two must stay paired.
            b.writeLong(d.terminal());
            S.write(b, d.head().missionId()); S.write(b, d.head().title());
            VERDICT.write(b, d.head().verdict()); ID.write(b, d.head().region());
            // Six numbers: cycles, ticks, then sourceLines as an int, then memory peak and the two
            // reference counts, rebuilt in the same order.
            ReportData.Numbers n = d.numbers();
            L.write(b, n.cycles()); L.write(b, n.ticks()); I.write(b, n.sourceLines());
            L.write(b, n.memoryPeakBytes()); L.write(b, n.refCycles()); L.write(b, n.refTicks());
            // List codecs are built on each call; the reader uses the same limits, MAX_ROWS for
            // stars, antis and unlocks and MAX_TESTS for tests.
            Wire.list(STAR, ReportData.MAX_ROWS).write(b, d.stars());
            Wire.list(TEST, ReportData.MAX_TESTS).write(b, d.tests());
            Wire.list(S, ReportData.MAX_ROWS).write(b, d.antis());
            // Hints go as used, count, offered, the order Hints is constructed with on read.
            I.write(b, d.hints().used()); I.write(b, d.hints().count()); B.write(b, d.hints().offered());
            Wire.list(S, ReportData.MAX_ROWS).write(b, d.unlocks());
            S.write(b, d.reference());
            // The codex may be null, so it goes as an optional that the reader turns back into
            // null when empty.
            Wire.optional(S).write(b, java.util.Optional.ofNullable(d.codex()));
        }, b -> new ReportData(b.readLong(),
                new ReportData.Head(S.read(b), S.read(b), VERDICT.read(b), ID.read(b)),
                new ReportData.Numbers(L.read(b), L.read(b), I.read(b), L.read(b), L.read(b), L.read(b)),
                Wire.list(STAR, ReportData.MAX_ROWS).read(b), Wire.list(TEST, ReportData.MAX_TESTS).read(b),
                Wire.list(S, ReportData.MAX_ROWS).read(b), new ReportData.Hints(I.read(b), I.read(b), B.read(b)),
                Wire.list(S, ReportData.MAX_ROWS).read(b), S.read(b), Wire.optional(S).read(b).orElse(null)));

        /**
         * The default holds the RUNNING verdict, zero numbers and empty lists.
         */
        public static final PayloadType<MissionReport> TYPE = PayloadType.toClient("mission_report",
                MissionReport.class,
                new Wire.Codec<>((b, v) -> DATA.write(b, v.data), b -> new MissionReport(DATA.read(b))),
                new MissionReport(new ReportData(0, new ReportData.Head("", "", ReportData.Verdict.RUNNING, ""),
                        new ReportData.Numbers(0, 0, 0, 0, 0, 0), List.of(), List.of(), List.of(),
                        new ReportData.Hints(0, 0, false), List.of(), "", null)));
    }

    public record BlackBox(BlackBoxData data) {
        /**
         * Field order is name, type, value, uninitialised, target key, target arguments, global;
         * the key is a bounded id.
         */
        private static final Wire.Codec<BlackBoxData.Variable> VARIABLE = new Wire.Codec<>((b, v) -> {
            S.write(b, v.name()); S.write(b, v.typeSpelling()); S.write(b, v.value()); B.write(b, v.uninitialised());
            ID.write(b, v.targetKey()); TEXTS.write(b, v.targetArguments()); B.write(b, v.global());
        }, b -> new BlackBoxData.Variable(S.read(b), S.read(b), S.read(b), B.read(b), ID.read(b), TEXTS.read(b),
                B.read(b)));
        /**
         * Up to 4096 variables, used for both a frame's locals and the globals.
         */
        private static final Wire.Codec<List<BlackBoxData.Variable>> VARIABLES = Wire.list(VARIABLE, 4096);
        /**
         * Each frame nests its locals through VARIABLES.
         */
        private static final Wire.Codec<BlackBoxData.Frame> FRAME = new Wire.Codec<>((b, f) -> {
            S.write(b, f.function()); I.write(b, f.sourceId()); I.write(b, f.line()); VARIABLES.write(b, f.locals());
        }, b -> new BlackBoxData.Frame(S.read(b), I.read(b), I.read(b), VARIABLES.read(b)));
        private static final Wire.Codec<BlackBoxData.Call> CALL = new Wire.Codec<>(
                (b, c) -> { S.write(b, c.function()); I.write(b, c.count()); },
                b -> new BlackBoxData.Call(S.read(b), I.read(b)));
        private static final Wire.Codec<BlackBoxData.TraceEntry> TRACE = new Wire.Codec<>(
                (b, t) -> { S.write(b, t.text()); B.write(b, t.restorable()); },
                b -> new BlackBoxData.TraceEntry(S.read(b), B.read(b)));
        /**
         * Each breakpoint is a file id and a line, up to 4096 of them.
         */
        private static final Wire.Codec<List<BlackBoxData.Breakpoint>> BREAKPOINTS = Wire.list(new Wire.Codec<>(
                (b, p) -> { I.write(b, p.sourceId()); I.write(b, p.line()); },
                b -> new BlackBoxData.Breakpoint(I.read(b), I.read(b))), 4096);
        private static final Wire.Codec<BlackBoxData.Cause> CAUSE = Wire.enumeration(BlackBoxData.Cause.class);
        /**
         * Order: cause, code, detail, file id, line, sources, up to 1024 frames, globals,
         * counters, trace, view index, loop, breakpoints.
         */
        private static final Wire.Codec<BlackBoxData> DATA = new Wire.Codec<>((b, d) -> {
            CAUSE.write(b, d.cause()); ID.write(b, d.code()); S.write(b, d.detail());
            // Source paths go as IDS, so each is a bounded id and at most 1024 are sent.
            I.write(b, d.sourceId()); I.write(b, d.line()); IDS.write(b, d.sources());
            Wire.list(FRAME, 1024).write(b, d.frames()); VARIABLES.write(b, d.globals());
            // Counters are flattened: cycles and memory peak first, then up to 4096 calls.
            L.write(b, d.counters().cycles()); L.write(b, d.counters().memoryPeakBytes());
            Wire.list(CALL, 4096).write(b, d.counters().calls());
            // viewIndex is -1 when the live program is shown.
            Wire.list(TRACE, 4096).write(b, d.trace()); I.write(b, d.viewIndex());
            BlackBoxData.LoopSpan loop = d.loop();
            // The loop is four ints with no presence flag; no loop is the -1, 0, 0, 0 placeholder
            // BlackBoxes builds.
            I.write(b, loop.sourceId()); I.write(b, loop.from()); I.write(b, loop.to()); I.write(b, loop.ticks());
            BREAKPOINTS.write(b, d.breakpoints());
        }, b -> new BlackBoxData(CAUSE.read(b), ID.read(b), S.read(b), I.read(b), I.read(b), IDS.read(b),
                Wire.list(FRAME, 1024).read(b), VARIABLES.read(b),
                new BlackBoxData.Counters(L.read(b), L.read(b), Wire.list(CALL, 4096).read(b)),
                Wire.list(TRACE, 4096).read(b), I.read(b),
                new BlackBoxData.LoopSpan(I.read(b), I.read(b), I.read(b), I.read(b)), BREAKPOINTS.read(b)));

        public static final PayloadType<BlackBox> TYPE = PayloadType.toClient("black_box", BlackBox.class,
                new Wire.Codec<>((b, v) -> DATA.write(b, v.data), b -> new BlackBox(DATA.read(b))),
                new BlackBox(new BlackBoxData(BlackBoxData.Cause.PAUSED, "", "", -1, 0, List.of(), List.of(),
                        List.of(), new BlackBoxData.Counters(0, 0, List.of()), List.of(), -1,
                        new BlackBoxData.LoopSpan(-1, 0, 0, 0), List.of())));
    }

    public record ProgressSync(ProgressSyncData data) {
        /**
         * A mission row is its earned star ids, attempts, hints used and the completed flag.
         */
        private static final Wire.Codec<ProgressSyncData.MissionRow> ROW = new Wire.Codec<>((b, r) -> {
            IDS.write(b, r.stars()); I.write(b, r.attempts()); I.write(b, r.hintsUsed()); B.write(b, r.completed());
        }, b -> new ProgressSyncData.MissionRow(IDS.read(b), I.read(b), I.read(b), B.read(b)));
        /**
         * Rows keyed by mission id, at most 1024.
         */
        private static final Wire.Codec<Map<String, ProgressSyncData.MissionRow>> MISSIONS = Wire.map(ID, ROW, 1024);

        /**
         * The decoded mission map is copied into a HashMap before ProgressSyncData is built.
         */
        public static final PayloadType<ProgressSync> TYPE = PayloadType.toClient("progress_sync",
                ProgressSync.class, new Wire.Codec<>((b, v) -> {
                    ProgressSyncData d = v.data;
                    // Order is unlocked ids, mission rows, available ids, story flag, starting
                    // level, blocks flag.
                    IDS.write(b, d.unlocked()); MISSIONS.write(b, d.missions()); IDS.write(b, d.available());
                    B.write(b, d.storyEnabled()); ID.write(b, d.startingLevel()); B.write(b, d.blocksEnabled());
                }, b -> new ProgressSync(new ProgressSyncData(IDS.read(b), new HashMap<>(MISSIONS.read(b)),
                        IDS.read(b), B.read(b), ID.read(b), B.read(b)))),
                new ProgressSync(ProgressSyncData.empty()));
    }

    public record QuestSync(List<String> done, List<String> codex) {
        /**
         * Two id lists, done then codex.
         */
        public static final PayloadType<QuestSync> TYPE = PayloadType.toClient("quest_sync", QuestSync.class,
                new Wire.Codec<>((b, v) -> { IDS.write(b, v.done); IDS.write(b, v.codex); },
                        b -> new QuestSync(IDS.read(b), IDS.read(b))),
                new QuestSync(List.of(), List.of()));
    }

    /// The learned library: at most 1024 ids of at most 128 characters each.
    public record LibrarySync(List<String> learned) {
        /**
         * The learned ids, cut to IDS limits on the wire.
         */
        public static final PayloadType<LibrarySync> TYPE = PayloadType.toClient("library_sync", LibrarySync.class,
                new Wire.Codec<>((b, v) -> IDS.write(b, v.learned), b -> new LibrarySync(IDS.read(b))),
                new LibrarySync(List.of()));

        public LibrarySync {
            // Runs for decoded packets too; List.copyOf rejects null elements.
            learned = List.copyOf(learned);
        }
    }

    public record ConsoleText(String text, boolean stderr) {
        /**
         * Text then a flag marking standard-error output.
         */
        public static final PayloadType<ConsoleText> TYPE = PayloadType.toClient("console_text", ConsoleText.class,
                new Wire.Codec<>((b, v) -> { S.write(b, v.text); B.write(b, v.stderr); },
                        b -> new ConsoleText(S.read(b), B.read(b))),
                new ConsoleText("", false));
    }

    public record OpenSkillTree() {
        /**
         * A signal with no fields, built through Wire.unit.
         */
        public static final PayloadType<OpenSkillTree> TYPE = PayloadType.toClient("open_skill_tree",
                OpenSkillTree.class, Wire.unit(new OpenSkillTree()), new OpenSkillTree());
    }

    public record OpenBoard(BoardData data) {
        private static final Wire.Codec<BoardData.State> STATE = Wire.enumeration(BoardData.State.class);
        /**
         * Row order is id, act, chapter, title, state, stars earned, stars total, examination
         * flag.
         */
        private static final Wire.Codec<BoardData.Row> ROW = new Wire.Codec<>((b, r) -> {
            ID.write(b, r.id()); I.write(b, r.act()); I.write(b, r.chapter()); S.write(b, r.title());
            STATE.write(b, r.state()); I.write(b, r.starsEarned()); I.write(b, r.starsTotal());
            B.write(b, r.examination());
        }, b -> new BoardData.Row(ID.read(b), I.read(b), I.read(b), S.read(b), STATE.read(b), I.read(b),
                I.read(b), B.read(b)));

        /**
         * Up to 1024 rows followed by the next mission's id.
         */
        public static final PayloadType<OpenBoard> TYPE = PayloadType.toClient("open_board", OpenBoard.class,
                new Wire.Codec<>((b, v) -> { Wire.list(ROW, 1024).write(b, v.data.rows()); ID.write(b, v.data.next()); },
                        b -> new OpenBoard(new BoardData(Wire.list(ROW, 1024).read(b), ID.read(b)))),
                new OpenBoard(new BoardData(List.of(), "")));
    }

    public record FileChanged(class_2338 terminal, String path, String text) {
        /**
         * Terminal position, file path and the file's new text.
         */
        public static final PayloadType<FileChanged> TYPE = PayloadType.toClient("file_changed", FileChanged.class,
                new Wire.Codec<>((b, v) -> { POS.write(b, v.terminal); ID.write(b, v.path); S.write(b, v.text); },
                        b -> new FileChanged(POS.read(b), ID.read(b), S.read(b))),
                new FileChanged(ORIGIN, "", ""));
    }

    public record FileRemoved(class_2338 terminal, String path) {
        /**
         * Terminal position and the path of the removed file.
         */
        public static final PayloadType<FileRemoved> TYPE = PayloadType.toClient("file_removed", FileRemoved.class,
                new Wire.Codec<>((b, v) -> { POS.write(b, v.terminal); ID.write(b, v.path); },
                        b -> new FileRemoved(POS.read(b), ID.read(b))),
                new FileRemoved(ORIGIN, ""));
    }

    /// Every packet type, both ways.
    public static final List<PayloadType<?>> ALL = List.of(SaveFile.TYPE, CompileRequest.TYPE, RunControl.TYPE,
            TerminalInput.TYPE, RevealHint.TYPE, DebugControl.TYPE, FileOperation.TYPE, MirrorBackup.TYPE,
            EditorState.TYPE, HubOpened.TYPE, OpenBoardRequest.TYPE, StartMission.TYPE, CodexRead.TYPE,
            LanguageReport.TYPE, OpenEditor.TYPE, Diagnostics.TYPE, MissionReport.TYPE, BlackBox.TYPE,
            ProgressSync.TYPE, QuestSync.TYPE, LibrarySync.TYPE, ConsoleText.TYPE, OpenSkillTree.TYPE,
            OpenBoard.TYPE, FileChanged.TYPE, FileRemoved.TYPE);

    /// The type of a payload record.
    public static PayloadType<?> of(Object payload) {
        // Linear search over ALL, comparing each type's kind with the payload's exact class by
        // identity.
        for (PayloadType<?> type : ALL) {
            if (type.kind() == payload.getClass()) {
                return type;
            }
        }
        // Anything not listed in ALL is rejected here.
        throw new IllegalArgumentException("Not a Telretra payload: " + payload.getClass().getName());
    }
}
