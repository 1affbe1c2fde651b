package telretra.common.mission;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;
import telretra.common.arena.ArenaBuilder;
import telretra.common.arena.ArenaSlots;
import telretra.common.arena.ArenaView;
import telretra.common.automaton.ExecutionUnitFactory;
import telretra.common.automaton.LevelAutomata;
import telretra.common.automaton.LevelPlayerSession;
import telretra.common.automaton.LevelWorldAccess;
import telretra.common.automaton.MinerEntity;
import telretra.common.content.LoadedContent;
import telretra.common.i18n.ComponentMessages;
import telretra.common.persistence.RunData;
import telretra.common.playtest.PlaytestLog;
import telretra.common.progression.ProgressStore;
import telretra.common.progression.TelretraAdvancements;
import telretra.common.terminal.EditorProfiles;
import telretra.common.terminal.ProgramCompiler;
import telretra.common.terminal.TerminalBlockEntity;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.compat.world.Levels;
import telretra.content.compile.ProgramCompilation;
import telretra.content.exec.ProgramLoader;
import telretra.content.exec.VmExecutionUnit;
import telretra.content.exec.VmSeeds;
import telretra.content.model.Arena;
import telretra.content.model.ContentReference;
import telretra.content.model.Mission;
import telretra.content.model.Objective;
import telretra.content.objective.MissionReport;
import telretra.content.objective.ObjectiveDisplay;
import telretra.content.objective.RunStatistics;
import telretra.content.objective.TargetResolver;
import telretra.content.pack.ProfileConverter;
import telretra.content.progression.CodexAutoOpen;
import telretra.content.progression.HintPolicy;
import telretra.content.progression.PlayerProgress;
import telretra.content.progression.ProgressionService;
import telretra.content.runtime.Automaton;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.AutomatonState;
import telretra.content.runtime.SchedulerConfig;
import telretra.content.runtime.TickReport;
import telretra.content.sim.MissionRunner;
import telretra.content.sim.RecordingPlayerSession;
import telretra.content.world.BlockPos;
import telretra.content.world.EntityState;
import telretra.content.world.Region;
import telretra.content.world.WorldCommand;
import telretra.content.world.WorldSnapshot;
import telretra.i18n.MessageKey;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;
import telretra.lang.profile.LanguageProfile;

/**
 * One coding mission, as the player lives it: a leased arena slot, a placed Miner,
 * the objective markers around it, the run and its verdicts. This class drives
 * {@link MissionRun} live, tick by tick, against the level's scheduler.
 *
 * <p>Lifecycle: the constructor leases the slot, {@link #tick()} builds the arena (or reattaches
 * a restored one), a successful compile moves the state to COMPILED and {@link #onRunStarted()}
 * starts a run that {@link #tick()} then evaluates until it reaches a verdict.</p>
 */
public final class MissionSession {

  public enum State {
    PLACED, COMPILED, RUNNING, FINISHED
  }

  // Translation keys of the chat lines.
  public static final String STARTED_KEY = "ui.telretra.mission.started";
  public static final String MARKERS_KEY = "ui.telretra.mission.markers";
  public static final String MARKER_KEY_PREFIX = "ui.telretra.mission.marker.";
  public static final String VIOLATION_KEY = "ui.telretra.mission.violation";
  public static final String PROTECTED_KEY = "ui.telretra.mission.protected";
  public static final String AREA_KEY = "ui.telretra.mission.area";
  public static final String SUCCESS_KEY = "ui.telretra.mission.report.success";
  public static final String FAILURE_KEY = "ui.telretra.mission.report.failure";
  public static final String MAX_TICKS_KEY = "ui.telretra.mission.report.max_ticks";
  public static final String SAFETY_KEY = "ui.telretra.mission.report.safety";
  public static final String SAFETY_PLACE_KEY = "ui.telretra.mission.report.safety_place";
  public static final String STAR_EARNED_KEY = "ui.telretra.mission.star.earned";
  public static final String STAR_MISSED_KEY = "ui.telretra.mission.star.missed";
  public static final String STATS_KEY = "ui.telretra.mission.stats";
  /** Reports how many hidden checks failed, without naming them. */
  public static final String HIDDEN_FAILED_KEY = "ui.telretra.mission.report.hidden_failed";
  public static final String ENDED_KEY = "ui.telretra.mission.ended";

  /** The progressive hints, said in the chat; the offer is clickable and runs {@link #HINT_COMMAND}. */
  public static final String HINT_REVEAL_KEY = "ui.telretra.hint.reveal";
  public static final String HINT_USED_KEY = "ui.telretra.hint.used";
  public static final String HINT_NONE_KEY = "ui.telretra.hint.none";
  public static final String HINT_OFFER_KEY = "ui.telretra.hint.offer";
  public static final String HINT_COMMAND = "/telretra hint";

  /** Opens the report screen for one run. Installed from outside; until then it only logs. */
  private static BiConsumer<class_3222, ReportData> reporter = (player, data) ->
      TelretraMod.LOGGER.warn("No report screen installed for {}", data.head().missionId());

  /** Where the player is sent back to when the mission ends. */
  private record Home(class_5321<class_1937> dimension, class_243 position,
                      float yaw, float pitch) {}

  private final MinecraftServer server;
  private final UUID owner;
  private final Mission mission;
  private final Arena arena;
  private final Mission.Bot bot;
  /** A starter file for the terminal, or null for none. Read once, at build time. */
  private final @Nullable Path starter;
  private final class_3218 level;
  /** Corner of the leased slot — every level coordinate of the arena derives from it. */
  private final class_2338 origin;
  private final class_2338 terminalPos;
  /** The arena footprint in level coordinates — crops and the player's position are checked against it. */
  private final Region area;
  /** The arena bounds in level coordinates, handed to the Miner. */
  private final Region arenaBounds;
  private final ArenaView view;
  private final TargetResolver targets;
  private final ObjectiveMarkers markers;
  /** Runtime id of the mission's language profile, set on the terminal. */
  private final String profileId;
  private final LanguageProfile profile;
  /** The Miner's model, resolved once. */
  private final AutomatonModel model;
  /** The execution-unit factory for this mission's whole life. */
  private final ExecutionUnitFactory units;
  private final Home home;
  private final String title;

  private State state = State.PLACED;
  private boolean built;
  /** A save is being rehydrated: no arena gets built, the slot's Miner is reattached instead. */
  private boolean restoring;
  /** The arena is as built: no run since the last build or reset. Cleared by every run start. */
  private boolean pristine;
  private int runs;
  private @Nullable MinerEntity miner;
  /** Scheduler tick of the current run's start — ticks are reported relative to it. */
  private long startTick;
  private int sourceLines;
  private Set<String> usedFeatures = Set.of();
  private @Nullable MissionRun run;
  private @Nullable MissionReport last;
  /** The last run's verdict, kept while its owner is offline and delivered at rejoin. A newer
   *  finished run replaces it. */
  private MissionRun.@Nullable Outcome pending;
  /** A finished run whose hidden variants or function tests are still replaying on the worker:
   *  no verdict, no delivery, until they answered. */
  private @Nullable HiddenReplay pendingReplay;

  /** The fault code of the finished run, for the codex auto-open. */
  private @Nullable String lastFault;
  /** The owner could not be sent to the pad yet; done as soon as they are online. */
  private boolean padPending;
  /** Crop state of the area, captured at build and reset, kept in sync every tick. */
  private final StaticCrops crops = new StaticCrops();
  /** The first report of this session has been logged to the playtest log. */
  private boolean reported;
  /** Codex entry to auto-open with the report, or null. */
  private @Nullable String codex;

  public static void setReporter(BiConsumer<class_3222, ReportData> reporter) {
    MissionSession.reporter = reporter;
  }

  /** @param starter a starter file for the terminal, or null for none. */
  MissionSession(class_3222 player, class_3218 level, Mission mission, Arena arena,
                 @Nullable Path starter, String title) {
    this(player, level, mission, arena, starter, title, OptionalInt.empty(),
        new Home(Levels.of(player).method_27983(), player.method_19538(), player.method_36454(),
            player.method_36455()));
  }

  /** Rebuilds a session from a save, into the given slot. Home is the overworld spawn: the
   *  player's position before the mission does not outlive the restart. */
  static MissionSession restoring(class_3222 player, class_3218 level, Mission mission, Arena arena,
                                  @Nullable Path starter, String title, int slot) {
    class_3218 overworld = Objects.requireNonNull(level.method_8503()).method_30002();
    Home spawnHome = new Home(class_1937.field_25179,
        Compat.spawnAt(player, overworld), Compat.spawnYaw(overworld), 0.0f);
    MissionSession session = new MissionSession(player, level, mission, arena, starter,
        title, OptionalInt.of(slot), spawnHome);
    session.restoring = true;
    return session;
  }

  private MissionSession(class_3222 player, class_3218 level, Mission mission, Arena arena,
                         @Nullable Path starter, String title,
                         OptionalInt slot, Home home) {
    this.server = level.method_8503();
    this.owner = player.method_5667();
    this.mission = mission;
    this.arena = arena;
    this.bot = mission.bots().get(0);
    this.starter = starter;
    this.level = level;
    this.profileId = ProfileConverter.runtimeId(mission.languageProfile());
    this.profile = EditorProfiles.forModel(EditorProfiles.byId(profileId), modelId());
    this.model = MissionRunner.modelOf(bot, LoadedContent.of(server).automata());
    this.units = ExecutionUnitFactory.vm(profile, mission.id());
    this.home = home;
    this.title = title;

    BlockPos terminal = ArenaBuilder.terminalPosition(arena);
    ArenaSlots slots = ArenaSlots.of(level);
    this.origin = (slot.isPresent()
        ? slots.acquire(owner, arena, slot.getAsInt())
        : slots.acquire(owner, arena)).origin();
    this.terminalPos = ArenaBuilder.toLevel(origin, terminal);
    BlockPos at = new BlockPos(origin.method_10263(), origin.method_10264(), origin.method_10260());
    this.area = ArenaBuilder.footprint(arena).translate(at);
    this.arenaBounds = arena.bounds().translate(at);
    this.view = ArenaView.of(new LevelWorldAccess(level), origin, arena);
    this.targets = TargetResolver.fromPack(LoadedContent.of(server).targets());
    this.markers = new ObjectiveMarkers(level, view,
        ArenaBuilder.box(origin, ArenaBuilder.footprint(arena)));
  }

  /** The arena footprint, in level coordinates. */
  public Region area() {
    return area;
  }

  public State state() {
    return state;
  }

  public Mission mission() {
    return mission;
  }

  public UUID owner() {
    return owner;
  }

  /** Corner of the leased slot — level coordinates of the local origin. */
  public class_2338 origin() {
    return origin;
  }

  public class_3218 level() {
    return level;
  }

  public int runs() {
    return runs;
  }

  /** The last evaluated report, if any. */
  public Optional<MissionReport> lastReport() {
    return Optional.ofNullable(last);
  }

  /** The bot type's identifier, as a string. */
  public String modelId() {
    return bot.type().toString();
  }

  /** The session's execution-unit factory. */
  public ExecutionUnitFactory units() {
    return units;
  }

  /** The placed Miner, while it is not removed. */
  public Optional<MinerEntity> miner() {
    return Optional.ofNullable(miner).filter(m -> !m.method_31481());
  }

  /** Whether the terminal is this session's. */
  public boolean owns(TerminalBlockEntity terminal) {
    return owns(terminal.method_10997(), terminal.method_11016());
  }

  /** Same check, by level and position. */
  public boolean owns(@Nullable class_1937 level, class_2338 pos) {
    return this.level.equals(level) && pos.equals(terminalPos);
  }

  /** Compile done — the next run is measured with this compile's numbers. */
  public void onCompiled(ProgramCompilation.Report report) {
    this.sourceLines = report.sourceLines();
    this.usedFeatures = report.usedFeatures();
    // A successful compile during a run leaves the state RUNNING, but its line count and features
    // already apply to the next run.
    if (report.success() && state != State.RUNNING) {
      state = State.COMPILED;
    }
    // A failed compile counts as an attempt.
    class_3222 player = player();
    // Only a failed compile with the owner online is recorded as an attempt here.
    if (!report.success() && player != null) {
      ProgressStore store = ProgressStore.global();
      store.set(player, ProgressionService.attempted(store.get(player), mission.id()));
    }
    PlaytestLog.global().compiled(levelTick(), owner, mission.id(), report.success(),
        report.entries().stream().map(ProgramCompilation.Entry::code).toList());
  }

  /** A run is about to start: an arena already used is reset first when the mission asks for it. */
  public void beforeRun() {
    if (!pristine && mission.arena().resetOnRetry()) {
      reset();
    }
  }

  /** A run starts: fresh statistics, a fresh clock, and the mission's own input preloaded. */
  public void onRunStarted() {
    // Any earlier run and pending replay are stopped first, so two runs never overlap and an old
    // replay cannot finish into the new run.
    interrupt();
    run = new MissionRun(mission, arena, targets, sourceLines, usedFeatures);
    startTick = automata().scheduler().tick();
    runs++;
    last = null;
    codex = null;
    // The arena counts as used from here on, so the next beforeRun resets it when the mission asks
    // for resets.
    pristine = false;
    state = State.RUNNING;
    // Every run reads the live variant's input, not whatever earlier runs left unread.
    LevelPlayerSession.clear(owner);
    // Cleared before preloading, otherwise unread input from an earlier run would precede the live
    // variant's input.
    LevelPlayerSession.preload(owner, MissionRun.liveVariant(mission).stdin());
    PlaytestLog.global().runStarted(startTick, owner, mission.id(), sourceLines);
  }

  /** Stop: a running run with an evaluated report gets a report screen with the RUNNING verdict. */
  public void onStopped() {
    boolean running = state == State.RUNNING;
    interrupt();
    class_3222 player = player();
    // Only a stop that interrupted a running run, with at least one evaluated tick, opens the
    // screen.
    if (running && last != null && player != null) {
      reporter.accept(player, reportData(ReportData.Verdict.RUNNING));
    }
  }

  /** The run stops (back to COMPILED) and a pending hidden replay is cancelled. */
  private void interrupt() {
    if (pendingReplay != null) {
      pendingReplay.cancel();
      pendingReplay = null;
    }
    if (state == State.RUNNING) {
      state = State.COMPILED;
      PlaytestLog.global().stopped(levelTick(), owner, mission.id());
    }
  }

  /**
   * Reset: the arena is rebuilt and a fresh Miner spawned, the terminal relinked to it,
   * the markers redrawn and the run dropped.
   */
  public void reset() {
    class_3222 player = player();
    // Nothing to reset before the arena is built, or while the owner is offline, since the builder
    // needs the player.
    if (!built || player == null) {
      return;
    }
    MinerEntity spawned = ArenaBuilder.reset(level, origin, arena, bot, player);
    // Crops are captured after the rebuild, so the recorded state matches the fresh arena.
    crops.capture(level, area);
    spawned.setModel(model);
    spawned.claim(owner, area);
    spawned.setArenaBounds(arenaBounds);
    miner = spawned;
    markers.clear();
    refreshMarkers();
    terminal().ifPresent(terminal -> {
      terminal.setProfile(profileId);
      terminal.link(spawned.uuid());
    });
    run = null;
    last = null;
    pristine = true;
    // Called last: it cancels any pending replay and, when a run was RUNNING, moves the state back
    // to COMPILED.
    interrupt();
  }

  /** Reconciles the recorded crop state with the level. */
  void reconcileCrops() {
    crops.reconcile(level);
  }

  /** Per level tick: builds or reattaches first, then keeps crops and markers in sync and
   *  evaluates a running run. */
  public void tick() {
    // Building or reattaching takes the whole tick; syncing and evaluating start the tick after
    // built turns true.
    if (!built) {
      if (restoring) {
        attach();
      } else {
        place();
      }
      return;
    }
    crops.recordWrites(level, area);
    crops.reconcile(level);
    if (padPending) {
      class_3222 joined = player();
      if (joined != null) {
        padPending = false;
        teleportToPad(joined);
      }
    }
    refreshMarkers();

    MissionRun current = run;
    MinerEntity bot = miner;
    if (state != State.RUNNING || current == null || bot == null) {
      return;
    }

    LevelAutomata automata = automata();
    Optional<Automaton> automaton = automata.automatonOf(bot);
    // A verdict still replaying on the worker: wait for it.
    HiddenReplay waiting = pendingReplay;
    // While a replay is pending, no live evaluation runs; its folded outcome alone gives the
    // verdict, and only in a tick where poll has an answer.
    if (waiting != null) {
      waiting.poll().ifPresent(folded -> finish(automata, automaton, folded));
      return;
    }
    // A Miner that was removed still falls through, so its run is evaluated with a FAULTED state
    // and zero cycles and memory.
    if (automaton.isEmpty() && !bot.method_31481()) {
      // No automaton for a live Miner: a refused restore stops the run.
      if (bot.restoreRefused()) {
        // Without a refused restore the run stays RUNNING and the check repeats next tick, waiting
        // for the automaton to appear.
        interrupt();
      }
      return;
    }
    // A paused Miner does not spend run time.
    if (bot.paused()) {
      // While paused the start moves forward with the scheduler, so the elapsed count stays
      // frozen; ten paused ticks push startTick ten ahead and the Miner keeps its run time.
      startTick += 1;
    }
    // Elapsed run ticks, relative to the run's start: a run started at scheduler tick 1000 reads
    // 40 at tick 1040, less any paused ticks.
    long ticks = automata.scheduler().tick() - startTick;

    WorldSnapshot snapshot = WorldSnapshot.capture(view, view, view, automata.scheduler(), arena.bounds());
    // Regions the Miner entered.
    Optional<EntityState> entity = view.entity(bot.entityId());
    if (entity.isPresent()) {
      for (String region : current.observe(ticks, entity.get().id(), entity.get().position())) {
        say(Texts.translatable(VIOLATION_KEY, region));
        PlaytestLog.global().violation(automata.scheduler().tick(), owner, mission.id(), region);
      }
    }
    // Protected regions changed.
    for (String region : current.observeProtected(ticks, bot.entityId(), snapshot)) {
      say(Texts.translatable(PROTECTED_KEY, region));
      PlaytestLog.global().violation(automata.scheduler().tick(), owner, mission.id(), region);
    }
    // Blocks the Miner placed this tick, checked against the allowed area.
    for (TickReport.AppliedCommand applied
        : automata.lastReport().map(TickReport::commands).orElse(List.of())) {
      // Only placements by this Miner count; other actors in the same tick report are ignored.
      if (applied.command() instanceof WorldCommand.PlaceBlock place && place.actor() == bot.entityId()) {
        current.observePlacement(ticks, place.actor(), view.toLocal(place.pos())).ifPresent(region -> {
          say(Texts.translatable(AREA_KEY));
          PlaytestLog.global().violation(automata.scheduler().tick(), owner, mission.id(), region);
        });
      }
    }
    // Any violation, from this tick or earlier, halts the Miner, but the verdict still comes from
    // evaluate below.
    if (current.hasViolations()) {
      bot.emergencyStop();
    }
    MissionRun.Outcome live = current.evaluate(snapshot,
        automaton.map(Automaton::totalCycles).orElse(0L),
        automaton.map(Automaton::memoryPeakBytes).orElse(0L),
        ticks, automaton.map(Automaton::state).orElse(AutomatonState.FAULTED),
        bot.console());
    last = live.report();

    if (live.verdict() == MissionRun.Verdict.RUNNING) {
      return;
    }
    // A failure leaves the Miner as it is; every other settled verdict stops it before the replay
    // runs.
    if (live.verdict() != MissionRun.Verdict.FAILURE) {
      bot.stop();
    }
    // Hidden variants and function tests are replayed off the main thread; with nothing to
    // replay, the run finishes now.
    pendingReplay = replayHidden(live, bot);
    if (pendingReplay == null) {
      finish(automata, automaton, live);
    }
  }

  /** The verdict stands: playtest log, fault capture and delivery. */
  private void finish(LevelAutomata automata, Optional<Automaton> automaton,
                      MissionRun.Outcome outcome) {
    // Cleared first so that a later tick cannot poll the same replay again.
    pendingReplay = null;
    last = outcome.report();
    state = State.FINISHED;
    // The bot cheers on a success.
    MinerEntity bot = miner;
    if (bot != null && outcome.report().succeeded()) {
      bot.cheer();
    }
    PlaytestLog.global().report(automata.scheduler().tick(), owner,
        mission.id(), outcome.report(), automaton.flatMap(Automaton::faultCode).orElse(null));
    // Logged only once per session, at the first finished run.
    if (!reported) {
      reported = true;
      PlaytestLog.global().firstRun(automata.scheduler().tick(), owner,
          mission.id(), "first_report", Map.of());
    }
    // Kept for the codex auto-open that deliver computes just after.
    lastFault = automaton.flatMap(Automaton::faultCode).orElse(null);
    deliver(player(), outcome);
  }

  /** Progress, advancements, the chat report and the screen — everything the player is told
   *  after a run decides. An offline owner gets it at rejoin. */
  private void deliver(@Nullable class_3222 player, MissionRun.Outcome outcome) {
    // An offline owner's verdict is only stored; progress and advancements wait until rejoin, and
    // a newer verdict replaces it.
    if (player == null) {
      TelretraMod.LOGGER.info("Mission {}: owner {} offline, verdict recorded at rejoin",
          mission.id(), owner);
      pending = outcome;
      return;
    }
    ProgressStore store = ProgressStore.global();
    PlayerProgress before = store.get(player);
    PlayerProgress applied = ProgressionService.apply(before, mission, outcome.report());
    store.set(player, applied);
    TelretraAdvancements.missions(player, applied, LoadedContent.of(server)::mission);
    // Titles for the codex auto-open in the player's locale, the key itself when none is known.
    Messages messages = LoadedContent.of(server).messages(ComponentMessages.locale(player));
    // The codex entry depends on what this verdict unlocked first, so progress is applied before
    // it is chosen.
    codex = CodexAutoOpen.entryFor(ProgressionService.firstUnlocks(before, applied),
        outcome.report().succeeded(), lastFault,
            key -> messages.format(key).orElse(key.value()))
        .map(id -> id.toString()).orElse(null);
    for (class_2561 line : reportLines(outcome, title)) {
      Compat.tell(player, line);
    }
    ReportData data = reportData(player, verdictOf(outcome));
    // The hint offer appears in chat only when the report data offers hints, which it never does
    // on a success.
    if (data.hints().offered()) {
      Compat.tell(player, Texts.translatable(HINT_OFFER_KEY).method_27694(style -> style
          .method_10958(new class_2558(
              class_2558.class_2559.field_11750,
              HINT_COMMAND))));
    }
    reporter.accept(player, data);
  }

  /** The owner is back: an undelivered verdict arrives now, and the pad is owed when they
   *  stand outside the arena. */
  void rejoin(class_3222 player) {
    MissionRun.Outcome outcome = pending;
    if (outcome != null) {
      pending = null;
      deliver(player, outcome);
    }
    // Restoring sessions send the player to the pad themselves once attached.
    padPending = built && !inArena(player);
    // A restoring session says the resumed line from attach, so it is not said twice.
    if (!restoring) {
      Compat.tell(player, Texts.translatable("ui.telretra.mission.resumed", title));
    }
  }

  /** Is the player inside this arena's area, in its level? */
  private boolean inArena(class_3222 player) {
    class_2338 at = player.method_24515();
    return Levels.of(player).equals(level)
        && area.contains(new BlockPos(at.method_10263(), at.method_10264(), at.method_10260()));
  }

  /** This session as progress data: the mission, the slot origin and the current level tick. */
  PlayerProgress.Session identity() {
    return new PlayerProgress.Session(mission.id(),
        new BlockPos(origin.method_10263(), origin.method_10264(), origin.method_10260()), levelTick());
  }

  /** The next progressive hint (`/telretra hint`), written in the player's own language and counted
   *  as used. Returns the revealed line, empty when there is none to give. */
  public Optional<class_2561> revealHint() {
    class_3222 player = player();
    if (player == null) {
      return Optional.empty();
    }
    ProgressStore store = ProgressStore.global();
    PlayerProgress progress = store.get(player);
    OptionalInt next = HintPolicy.next(
        progress.of(mission.id()), mission.hints().size());
    // With no hint left, nothing is counted as used.
    if (next.isEmpty()) {
      say(Texts.translatable(HINT_NONE_KEY));
      return Optional.empty();
    }
    int index = next.getAsInt();
    store.set(player, ProgressionService.hintUsed(progress, mission.id()));
    PlaytestLog.global().hint(levelTick(), owner, mission.id(), index);
    String text = ComponentMessages.forPlayer(player).text(mission.hints().get(index), Map.of());
    class_2561 line =
        Texts.translatable(HINT_REVEAL_KEY, text);
    say(line);
    // Shown one-based: index 0 reads as hint 1 of the total.
    say(Texts.translatable(HINT_USED_KEY, index + 1, mission.hints().size()));
    return Optional.of(line);
  }

  /** The report verdict of a run: a failure with safety violations is an emergency stop. */
  private ReportData.Verdict verdictOf(MissionRun.Outcome outcome) {
    return switch (outcome.verdict()) {
        case SUCCESS -> ReportData.Verdict.SUCCESS;
        case MAX_TICKS -> ReportData.Verdict.MAX_TICKS;
        case RUNNING -> ReportData.Verdict.RUNNING;
        // Any safety violation turns a failure into an emergency stop.
        case FAILURE -> outcome.report().statistics().safetyViolations().isEmpty()
            ? ReportData.Verdict.FAILURE : ReportData.Verdict.EMERGENCY_STOP;
    };
  }

  /** The report screen data of the last evaluated report, with the given verdict. */
  public ReportData reportData(ReportData.Verdict verdict) {
    return reportData(player(), verdict);
  }

  /** Everything the report screen draws, in the player's locale. {@code verdict} says what the
   *  player is shown. */
  private ReportData reportData(@Nullable class_3222 player, ReportData.Verdict verdict) {
    MissionReport report = last;
    // Callers must have evaluated at least one tick; before that there is no report to draw.
    if (report == null) {
      throw new IllegalStateException("No evaluated tick to report");
    }
    ComponentMessages messages = player == null ? null : ComponentMessages.forPlayer(player);
    boolean success = verdict == ReportData.Verdict.SUCCESS;
    RunStatistics statistics = report.statistics();
    Optional<LoadedContent.Reference> ref =
        success ? LoadedContent.of(server).reference(mission.id()) : Optional.empty();

    List<ReportData.StarRow> stars = new ArrayList<>();
    for (MissionReport.StarOutcome star : report.stars()) {
      String condition = mission.stars().stream().filter(c -> c.id().equals(star.id()))
          .findFirst().map(c -> c.condition().format()).orElse("");
      stars.add(new ReportData.StarRow(star.id(), condition, star.earned()));
    }
    List<ReportData.TestRow> tests = testRows(report);

    List<String> antis = new ArrayList<>();
    for (Mission.AntiSolution anti : mission.tests().anti()) {
      var explanation = anti.explanation();
      // Without a player there are no messages, so the reason key is used even when an explanation
      // exists.
      antis.add(explanation != null && messages != null
          ? messages.text(explanation, Map.of()) : ReportData.reasonKey(anti.reason().jsonName()));
    }

    // Hints used show even where none is offered.
    PlayerProgress.MissionRecord record = player == null
        ? PlayerProgress.MissionRecord.none()
        : ProgressStore.global().get(player).of(mission.id());

    List<String> unlocks = new ArrayList<>();
    if (success && messages != null) {
      for (ContentReference unlock : mission.unlocks()) {
        unlocks.add(unlockName(messages, unlock));
      }
    }

    return new ReportData(terminalPos.method_10063(),
        new ReportData.Head(mission.id().toString(), title, verdict,
            verdict == ReportData.Verdict.EMERGENCY_STOP
                ? statistics.safetyViolations().stream().findFirst()
                    .map(RunStatistics.SafetyViolation::region).orElse("") : ""),
        new ReportData.Numbers(statistics.cycles(), statistics.ticks(), statistics.sourceLines(),
            statistics.memoryPeakBytes(),
            ref.map(LoadedContent.Reference::cycles).orElse(ReportData.UNKNOWN),
            ref.map(LoadedContent.Reference::ticks).orElse(ReportData.UNKNOWN)),
        stars, tests, antis,
        new ReportData.Hints(record.hintsUsed(), mission.hints().size(),
            !success && HintPolicy.offers(record, mission.hints().size())),
        unlocks, ref.map(LoadedContent.Reference::source).orElse(""),
        codex);
  }

  /** The report screen's test rows: one per variant verdict, one per function test case. */
  static List<ReportData.TestRow> testRows(MissionReport report) {
    List<ReportData.TestRow> tests = new ArrayList<>();
    for (MissionReport.VariantVerdict v : report.variants()) {
      tests.add(new ReportData.TestRow(v.id(), v.hidden(), v.succeeded()));
    }
    for (RunStatistics.CaseResult c : report.statistics().cases()) {
      tests.add(new ReportData.TestRow(c.call(), c.hidden(), c.passed()));
    }
    return tests;
  }

  /** The display name of an unlock: its title where the pack has one, the reference itself
   *  where it does not. */
  private String unlockName(ComponentMessages messages, ContentReference unlock) {
    LoadedContent content = LoadedContent.of(server);
    var title = switch (unlock.kind()) {
      case MISSION -> content.mission(unlock.target()).map(Mission::title);
      case SKILL -> content.packs().stream().map(p -> p.skillNodes().get(unlock.target()))
          .filter(Objects::nonNull).findFirst().map(n -> n.title());
      case CODEX -> content.packs().stream().map(p -> p.codexEntries().get(unlock.target()))
          .filter(Objects::nonNull).findFirst().map(e -> e.title());
      // Recipes have no display name.
      case RECIPE -> Optional.<MessageKey>empty();
    };
    return title.map(key -> messages.text(key, Map.of())).orElse(unlock.toString());
  }

  /**
   * Starts the replay of the hidden variants (after a success) and of the function tests on the
   * replay worker, or returns null when there is nothing to replay. The worker reloads the
   * Miner's project per variant, with that variant's input.
   */
  private @Nullable HiddenReplay replayHidden(MissionRun.Outcome live, MinerEntity bot) {
    // Hidden variants replay only after a success; function tests replay whatever the verdict.
    List<Mission.Variant> hidden = live.verdict() == MissionRun.Verdict.SUCCESS
        ? mission.variants().stream().filter(Mission.Variant::hidden).toList() : List.of();
    boolean tests = mission.objectives().stream().anyMatch(o -> o instanceof Objective.FunctionTests);
    if (hidden.isEmpty() && !tests) {
      return null;
    }
    // A copy of the run's project files.
    Map<String, String> files = Map.copyOf(bot.data().project().files());
    ProgramLoader loader = ProgramLoader.forMission(profile, ProgramCompiler.resolver(TelretraLocale.EN_US));
    LoadedContent content = LoadedContent.of(server);
    Mission played = mission;
    Arena placed = arena;
    long ram = model.hardware().ramBytes();
    // The mission's VM seed, the same as the live run's.
    long seed = VmSeeds.mission(mission.id());
    // Plain text for the worker, never a live session.
    String player = owner.toString();
    int lines = sourceLines;
    Set<String> features = usedFeatures;
    return HiddenReplay.start(LevelAutomata.replayWorker(server), played, live, hidden, () -> {
      // Loads the workspace for one variant, reading that variant's input.
      Function<Mission.Variant, VmExecutionUnit> load = variant -> loader.load(files, "main.c", ram, 65536,
              seed, new RecordingPlayerSession(player, variant.stdin()))
          .orElseThrow(() -> new IllegalStateException(
              "variant " + variant.id() + ": the workspace no longer loads"))
          .unit();
      MissionRunner runner = new MissionRunner(played, placed,
          TargetResolver.fromPack(content.targets()), SchedulerConfig.defaults(),
          content.automata());
      if (hidden.isEmpty()) {
        // Function tests only: run them on the live variant.
        return new HiddenReplay.Result(runner.cases(load.apply(MissionRun.liveVariant(played))), List.of());
      }
      // Every hidden variant runs in its own arena.
      List<MissionRunner.VariantRun> runs = runner.runVariants(hidden, (v, b) -> load.apply(v), lines, features,
          v -> content.arena(played.arenaOf(v)).orElseThrow(() -> new IllegalStateException(
              "hidden variant " + v.id() + ": no arena " + played.arenaOf(v))));
      // Case results are taken from the first hidden run only; each run contributes its first
      // variant verdict, one per hidden variant.
      return new HiddenReplay.Result(runs.get(0).outcome().report().statistics().cases(),
          runs.stream().map(r -> r.outcome().report().variants().get(0)).toList());
    });
  }

  /**
   * The chat lines of a run's report: the heading, the stars earned and missed, the count of
   * failed hidden checks and the statistics. {@code title} is already in the player's language.
   */
  public static List<class_2561> reportLines(MissionRun.Outcome outcome, String title) {
    List<RunStatistics.SafetyViolation> violations = outcome.report().statistics().safetyViolations();
    class_5250 heading = switch (outcome.verdict()) {
      case SUCCESS -> Texts.translatable(SUCCESS_KEY, title);
      case MAX_TICKS -> Texts.translatable(MAX_TICKS_KEY, title);
      // A RUNNING outcome gets the failure heading; a region named "area" stands for a placement
      // outside the allowed area.
      case RUNNING, FAILURE -> violations.isEmpty()
          ? Texts.translatable(FAILURE_KEY, title)
          : "area".equals(violations.get(0).region())
              ? Texts.translatable(SAFETY_PLACE_KEY, title)
              : Texts.translatable(SAFETY_KEY, title, violations.get(0).region());
    };
    List<class_2561> lines = new ArrayList<>();
    lines.add(heading);
    for (MissionReport.StarOutcome star : outcome.report().stars()) {
      lines.add(Texts.translatable(star.earned() ? STAR_EARNED_KEY : STAR_MISSED_KEY, star.id()));
    }
    // Failed hidden checks are only counted, and only mentioned once every visible check passed.
    List<RunStatistics.CaseResult> cases = outcome.report().statistics().cases();
    // Variants and cases both count; a hidden check never keeps this false.
    boolean visiblePassed = outcome.report().variants().stream()
        .allMatch(v -> v.hidden() || v.succeeded())
        && cases.stream().allMatch(c -> c.hidden() || c.passed());
    long hiddenFailed = outcome.report().variants().stream()
        .filter(v -> v.hidden() && !v.succeeded()).count()
        + cases.stream().filter(c -> c.hidden() && !c.passed()).count();
    if (visiblePassed && hiddenFailed > 0) {
      lines.add(Texts.translatable(HIDDEN_FAILED_KEY, hiddenFailed));
    }
    lines.add(Texts.translatable(STATS_KEY, outcome.report().statistics().cycles(),
        outcome.report().statistics().ticks()));
    return lines;
  }

  /**
   * The owner leaves the mission: markers cleared, Miner stopped, slot released, the run and any
   * undelivered verdict dropped. An online player is told and, when asked, sent home.
   */
  public void end(boolean teleportHome) {
    end(teleportHome, ENDED_KEY);
  }

  /** @param chatKey key of the chat line said to the player */
  void end(boolean teleportHome, String chatKey) {
    // The slot is released before interrupt, and the state is FINISHED whatever it was.
    markers.clear();
    miner().ifPresent(MinerEntity::stop);
    ArenaSlots.of(level).release(owner);
    interrupt();
    state = State.FINISHED;
    forgetPending();
    class_3222 player = player();
    if (player == null) {
      return;
    }
    Compat.tell(player, Texts.translatable(chatKey, title));
    // An unknown home dimension yields no level, and the player stays where they stand.
    class_3218 homeLevel = teleportHome ? server.method_3847(home.dimension()) : null;
    if (homeLevel != null) {
      class_243 at = home.position();
      Compat.teleport(player, homeLevel, at.field_1352, at.field_1351, at.field_1350, home.yaw(), home.pitch());
    }
  }

  /** Drops an undelivered verdict for good, logging that it is lost. */
  private void forgetPending() {
    if (pending != null) {
      TelretraMod.LOGGER.info("Mission {}: owner {} never rejoined, the verdict of the last run is lost",
          mission.id(), owner);
      pending = null;
    }
  }

  /**
   * Server stop: the markers are cleared, and a running Miner keeps its elapsed ticks and the
   * unread input so the run can resume later. The slot stays leased.
   */
  void suspend() {
    markers.clear();
    MinerEntity bot = miner;
    // Only a running run is stamped, with its elapsed ticks and unread input, so resumeRun can
    // restart the clock and the input.
    if (state == State.RUNNING && bot != null) {
      bot.suspendRun(automata().scheduler().tick() - startTick,
          LevelPlayerSession.unread(owner));
    }
    // An undelivered verdict does not outlive the stop.
    forgetPending();
  }

  /**
   * Resume: once the slot is ready, the owner's Miner standing in the arena is reattached (the
   * lowest uuid when there are several) and the terminal relinked to it. With none, the session
   * is abandoned. A saved run resumes when the Miner carries a run stamp.
   */
  private void attach() {
    // Retried every tick until the slot is ready.
    if (!ArenaSlots.of(level).isReady(owner)) {
      return; // The slot is not ready yet.
    }
    List<MinerEntity> miners = level.method_8390(MinerEntity.class,
        ArenaBuilder.box(origin, ArenaBuilder.footprint(arena)), m -> !m.method_31481());
    MinerEntity bot = miners.stream()
        .filter(m -> m.owner().filter(owner::equals).isPresent())
        .min(Comparator.comparing(class_1297::method_5667))
        .orElse(null);
    if (bot == null) {
      TelretraMod.LOGGER.warn("Mission {}: no readable Miner of {} in slot {}, "
          + "restore abandoned, {} kept raw discarded",
          mission.id(), owner, origin, miners.stream().filter(MinerEntity::undecodable).count());
      // Abandoning gives up the session; built stays false.
      MissionSessions.of(server).abandon(owner);
      return;
    }
    miner = bot;
    bot.setArenaBounds(arenaBounds);
    built = true;
    restoring = false;
    crops.capture(level, area);
    terminal().ifPresent(terminal -> {
      terminal.setProfile(profileId);
      terminal.link(bot.uuid());
    });
    markers.clear();
    refreshMarkers();

    // A finished Miner drops its stamp, a stamped run resumes, a running one without a stamp stops.
    RunData stamp = bot.run().orElse(null);
    // A terminal Miner state wins over a stamp: its stamp is dropped and no run resumes.
    if (bot.data().state().isTerminal()) {
      bot.clearRun();
    } else if (stamp != null) {
      resumeRun(bot, stamp);
    } else {
      TelretraMod.LOGGER.warn("Mission {}: Miner of {} saved running without a run stamp "
          + "(a crash, or a refused restore), run dropped", mission.id(), owner);
      bot.stop();
    }

    class_3222 player = player();
    if (player == null) {
      // Sent to the pad once online.
      padPending = true;
      return;
    }
    if (!inArena(player)) {
      teleportToPad(player); // Only when outside: a player inside the arena stays where they stand.
    }
    Compat.tell(player, Texts.translatable("ui.telretra.mission.resumed", title));
  }

  /** Re-arms a saved run: recompiles the saved project, starts fresh run statistics with the
   *  saved elapsed ticks already counted and preloads the saved input. */
  private void resumeRun(MinerEntity bot, RunData stamp) {
    ProgramCompilation.Report report = ProgramCompiler.compile(
        bot.data().project().files(), "main.c", TelretraLocale.EN_US, profile);
    if (!report.success()) {
      TelretraMod.LOGGER.warn("Mission {}: the project of {} no longer compiles, run dropped",
          mission.id(), owner);
      bot.stop();
      return;
    }
    sourceLines = report.sourceLines();
    usedFeatures = report.usedFeatures();
    run = new MissionRun(mission, arena, targets, sourceLines, usedFeatures);
    state = State.RUNNING;
    // The saved elapsed ticks are counted already: with 300 saved ticks and the scheduler at 5000,
    // startTick is 4700 and the first evaluation reads 300.
    startTick = automata().scheduler().tick() - stamp.ticks();
    LevelPlayerSession.clear(owner);
    LevelPlayerSession.preload(owner, stamp.stdin());
    // The stamp is consumed.
    bot.clearRun();
  }

  /** Builds the arena and spawns the Miner once the slot is ready; the terminal gets the starter. */
  private void place() {
    ArenaSlots slots = ArenaSlots.of(level);
    // Retried every tick until the slot is ready; built stays false meanwhile.
    if (!slots.isReady(owner)) {
      return;
    }
    MinerEntity spawned;
    try {
      ArenaBuilder.build(level, origin, arena);
      spawned = ArenaBuilder.spawnMiner(level, origin, arena, mission.bots().get(0));
    } catch (IllegalStateException | IllegalArgumentException e) {
      TelretraMod.LOGGER.error("Cannot build {} for {}", arena.id(), owner, e);
      say(Texts.translatable("ui.telretra.mission.no_arena"));
      // Ending releases the leased slot, so a failed build does not keep it.
      MissionSessions.of(server).end(owner, true); // the slot came from acquire(); give it back
      return;
    }
    // The terminal shows the mission's starter as main.c, when there is one.
    TerminalBlockEntity terminal = terminal().orElse(null);
    if (terminal != null) {
      terminal.setProfile(profileId);
      String text = starterText().orElse(null);
      // A refused write only logs; the mission goes on without the starter.
      if (text != null && !terminal.write("main.c", text)) {
        TelretraMod.LOGGER.warn("Starter {} of {} refused by the Terminal", starter, mission.id());
      }
    }
    spawned.setModel(model);
    spawned.claim(owner, area);
    spawned.setArenaBounds(arenaBounds);
    if (terminal != null) {
      terminal.link(spawned.uuid());
    }

    miner = spawned;
    built = true;
    pristine = true;
    crops.capture(level, area);
    refreshMarkers();
    PlaytestLog.global().opened(levelTick(), owner, mission.id());

    class_3222 player = player();
    if (player != null) {
      teleportToPad(player);
      Compat.tell(player, Texts.translatable(STARTED_KEY, title));
    }
    markerLine().ifPresent(this::say);
  }

  /** Stand the player on the block south of the terminal. */
  private void teleportToPad(class_3222 player) {
    class_2338 pad = terminalPos.method_10072();
    // The half-block offsets center the player on the pad block; yaw 180 faces north, towards the
    // terminal.
    Compat.teleport(player, level, pad.method_10263() + 0.5, pad.method_10264(), pad.method_10260() + 0.5,
        180.0f, 0.0f); // face the terminal
  }

  /** The starter file's text — empty when there is none or it cannot be read. */
  private Optional<String> starterText() {
    if (starter == null) {
      return Optional.empty();
    }
    try {
      return Optional.of(Files.readString(starter, StandardCharsets.UTF_8));
    } catch (IOException e) {
      TelretraMod.LOGGER.warn("Cannot read the starter {} of {}", starter, mission.id(), e);
      return Optional.empty();
    }
  }

  private Optional<TerminalBlockEntity> terminal() {
    return level.method_8321(terminalPos) instanceof TerminalBlockEntity terminal
        ? Optional.of(terminal) : Optional.empty();
  }

  private void refreshMarkers() {
    markers.refresh(ObjectiveDisplay.of(mission, arena, targets,
        WorldSnapshot.capture(view, view, view, this::levelTick, arena.bounds())));
  }

  /** One comma-separated line of the marker kinds in sight, empty when there are none. */
  private Optional<class_2561> markerLine() {
    List<String> kinds = new ArrayList<>();
    // Ghost markers come first in the line, then the objective kinds in the order markers reports
    // them.
    if (markers.ghosts() > 0) {
      kinds.add("ghost");
    }
    for (ObjectiveDisplay.Kind kind : markers.kinds()) {
      kinds.add(kind.name().toLowerCase(Locale.ROOT));
    }
    if (kinds.isEmpty()) {
      return Optional.empty();
    }
    class_5250 list = Texts.empty();
    for (int i = 0; i < kinds.size(); i++) {
      if (i > 0) {
        list.method_27693(", ");
      }
      list.method_10852(Texts.translatable(MARKER_KEY_PREFIX + kinds.get(i)));
    }
    return Optional.of(Texts.translatable(MARKERS_KEY, list));
  }

  private LevelAutomata automata() {
    // Throws until the level's automata exist; callers in tick only reach it after the arena is
    // built.
    return LevelAutomata.existing(level).orElseThrow(() ->
        new IllegalStateException("The level tick hook has not run yet"));
  }

  long levelTick() {
    return LevelAutomata.tickOf(level);
  }

  private @Nullable class_3222 player() {
    // Null while the owner is offline; every use checks for that.
    return server.method_3760().method_14602(owner);
  }

  private void say(class_2561 message) {
    class_3222 player = player();
    if (player != null) {
      Compat.tell(player, message);
    }
  }

}
