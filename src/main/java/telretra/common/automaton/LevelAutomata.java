package telretra.common.automaton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraContent;
import telretra.common.config.TelretraConfig;
import telretra.common.content.BuiltinContent;
import telretra.common.progression.TelretraAdvancements;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.content.ContentId;
import telretra.content.model.AutomatonDefinition;
import telretra.content.quest.QuestCheck;
import telretra.content.runtime.Automaton;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.AutomatonState;
import telretra.content.runtime.CpuTier;
import telretra.content.runtime.ExecutionUnit;
import telretra.content.runtime.RamTier;
import telretra.content.runtime.SchedulerConfig;
import telretra.content.runtime.TickReport;
import telretra.content.runtime.TickScheduler;
import telretra.content.runtime.VmWorkers;
import telretra.content.world.BlockPos;
import telretra.content.world.NetworkChannel;
import telretra.content.world.WorldCommand;

/**
 * One server level's automaton host: it binds every {@link MinerEntity} in that level to the
 * level's {@link TickScheduler} and drives it once per server tick. The entities only ever
 * hold an {@link ExecutionUnit}; this class wires them to the scheduler.
 */
public final class LevelAutomata {
    /** Chat keys for robot speech and terminal outcomes. */
    public static final String SAY_KEY = "ui.telretra.bot.say";

    public static final String HALTED_KEY = "ui.telretra.bot.halted";
    public static final String FAULTED_KEY = "ui.telretra.bot.faulted";
    public static final String OVERHEATED_KEY = "ui.telretra.bot.overheated";

    /** One-shot advisory for a miner the budget slowed. */
    public static final String THROTTLED_KEY = "ui.telretra.bot.throttled";

    /** A plant or break refused outside the builder's work zone — the miner emergency-stops. */
    public static final String OUTSIDE_BEACON_KEY = "ui.telretra.bot.outside_beacon";

    /** Fallback models used when no builtin definition exists for an id. */
    static final AutomatonModel MODEL =
            new AutomatonModel(new ContentId("telretra", "miner"), new AutomatonModel.Hardware(CpuTier.T1, RamTier.T3.bytes(), 8, 0));

    static final AutomatonModel BUILDER_MODEL =
            new AutomatonModel(new ContentId("telretra", "builder"), new AutomatonModel.Hardware(CpuTier.T1, RamTier.T3.bytes(), 8, 0));

    static final ContentId FARMER_ID = new ContentId("telretra", "farmer");

    private record Registered(MinerEntity entity, Automaton automaton, int generation) {}

    private static final NetworkChannel NO_ANTENNA = new NetworkChannel() {
        @Override
        public boolean send(long sender, long recipient, String payload) {
            return false;
        }

        @Override
        public List<NetworkMessage> poll(long recipient) {
            return List.of();
        }
    };

    /** One host per level. */
    private static final Map<class_3218, LevelAutomata> INSTANCES = new HashMap<>();

    /** Per-server shared budget, worker pool and replay worker. */
    private record ServerRuntime(ExecutorService pool, WallClockBudget budget, ExecutorService replay) {}

    private static final Map<MinecraftServer, ServerRuntime> RUNTIMES = new HashMap<>();
    private static LongSupplier nanos = () -> 0L;

    /** Replaces the nanosecond clock handed to budgets created afterwards. */
    public static void setNanos(LongSupplier clock) {
        nanos = clock;
    }

    public static WallClockBudget budget(MinecraftServer server) {
        return runtime(server).budget();
    }

    /** Refill at the server-tick boundary so every level shares this tick's budget. */
    public static void endServerTick(MinecraftServer server) {
        ServerRuntime runtime = RUNTIMES.get(server);
        if (runtime != null) runtime.budget().endTick();
    }

    private static ServerRuntime runtime(MinecraftServer server) {
        return RUNTIMES.computeIfAbsent(server, s -> {
            TelretraConfig config = TelretraConfig.current();
            ExecutorService pool = VmWorkers.newPool(config.workerPoolSizeOrDefault());
            return new ServerRuntime(
                    pool,
                    new WallClockBudget(config.globalBudgetNanos(), nanos, pool),
                    Executors.newSingleThreadExecutor(runnable -> {
                        Thread thread = new Thread(runnable, "Telretra-Hidden-Replay");
                        thread.setDaemon(true);
                        return thread;
                    }));
        });
    }

    /** The hidden level's replay worker, off the server thread. */
    public static ExecutorService replayWorker(MinecraftServer server) {
        return runtime(server).replay();
    }

    private final class_3218 level;
    private final LevelWorldAccess world;
    private final TickScheduler scheduler;
    private final ExecutionUnitFactory factory;
    private final Map<UUID, Registered> registered = new LinkedHashMap<>();
    private @Nullable TickReport lastReport;

    private LevelAutomata(class_3218 level, ExecutionUnitFactory factory) {
        this.level = level;
        this.world = new LevelWorldAccess(level);
        ServerRuntime runtime = runtime(Objects.requireNonNull(level.method_8503()));
        this.scheduler = new TickScheduler(
                world,
                world,
                world,
                NO_ANTENNA,
                new SchedulerConfig(runtime.budget(), TelretraConfig.current().watchdogTicks()),
                runtime.budget());
        this.factory = factory;
    }

    /** The level's host, if one was created. */
    public static Optional<LevelAutomata> existing(class_3218 level) {
        return Optional.ofNullable(INSTANCES.get(level));
    }

    /** The simulation tick of a level's automata, or zero before anything ticked. */
    public static long tickOf(class_3218 level) {
        return existing(level).map(automata -> automata.scheduler().tick()).orElse(0L);
    }

    /**
     * Drops every level binding and shuts down the server's runtime, so a restart rebinds
     * against the new server's own level objects.
     */
    public static void shutdown(MinecraftServer server) {
        for (class_3218 level : server.method_3738()) INSTANCES.remove(level);
        ServerRuntime runtime = RUNTIMES.remove(server);
        if (runtime != null) {
            runtime.pool().shutdownNow();
            runtime.replay().shutdownNow();
        }
    }

    public static LevelAutomata of(class_3218 level, ExecutionUnitFactory factory) {
        return INSTANCES.computeIfAbsent(level, l -> new LevelAutomata(l, factory));
    }

    static ContentId modelIdOf(class_1299<?> type) {
        if (type.equals(TelretraContent.FARMER)) {
            return FARMER_ID;
        }
        return (type.equals(TelretraContent.BUILDER) ? BUILDER_MODEL : MODEL).type();
    }

    /** The builtin definition's model, else the builder or miner fallback. */
    static AutomatonModel modelOf(ContentId id) {
        return BuiltinContent.automaton(id)
                .map(LevelAutomata::modelOf)
                .orElse(id.equals(BUILDER_MODEL.type()) ? BUILDER_MODEL : MODEL);
    }

    static AutomatonModel modelOf(AutomatonDefinition definition) {
        return definition.model();
    }

    static int slotsOf(ContentId id) {
        return BuiltinContent.automaton(id).map(AutomatonDefinition::inventorySlots).orElse(MinerEntity.INVENTORY_SLOTS);
    }

    public Optional<TickReport> lastReport() {
        return Optional.ofNullable(lastReport);
    }

    public TickScheduler scheduler() {
        return scheduler;
    }

    public Optional<Automaton> automatonOf(MinerEntity miner) {
        return Optional.ofNullable(registered.get(miner.uuid())).map(Registered::automaton);
    }

    /** One server tick: register new miners, publish inputs, run the scheduler, apply output. */
    public void tick() {
        // A report is published only on ticks that run the scheduler.
        lastReport = null;
        Map<UUID, MinerEntity> live = new LinkedHashMap<>();
        // Only entities still present in the level.
        List<MinerEntity> miners = new ArrayList<>(
                Compat.entities(level, MinerEntity.class, e -> !e.method_31481()));
        // Registration (sequence assignment) and iteration follow the entity UUID, not the
        // order the level hands entities back in.
        miners.sort(Comparator.comparing(class_1297::method_5667));
        for (MinerEntity miner : miners) {
            live.put(miner.uuid(), miner);
        }

        dropStale(live);

        // Highest sequence any live miner already holds; fresh sequences are handed out above it,
        // so a newly assigned one never lands below an existing stored value.
        long max = 0;
        // Sequences of automata already registered from earlier ticks, so a miner re-registering
        // after a generation bump cannot reuse one that is still in the scheduler.
        Set<Long> taken = new HashSet<>();
        // Highest sequence any miner holds, and the sequences already registered.
        for (MinerEntity miner : miners) max = Math.max(max, miner.data().sequence());
        for (Registered entry : registered.values()) {
            taken.add(entry.automaton().sequence());
        }
        for (MinerEntity miner : miners) {
            Registered current = registered.get(miner.uuid());
            // Already bound at the same generation: skip. A generation bump means the unit was
            // replaced, so the miner re-registers even though dropStale kept nothing for it.
            if (current != null && current.generation() == miner.data().generation()) continue;
            if (!miner.ensureUnit(factory)) continue; // unknown model: stays a normal entity
            long sequence = miner.data().sequence();
            // Uniqueness is enforced at assignment: a colliding sequence (0 included) is
            // replaced rather than trusted.
            if (sequence == 0 || !taken.add(sequence)) {
                // Once the counter saturates, search upward from 1 for the lowest free slot.
                sequence = max < Long.MAX_VALUE ? ++max : 1;
                while (!taken.add(sequence)) sequence++;
                // The replacement is written back to the miner so later ticks and saves keep the
                // same sequence.
                miner.setSequence(sequence);
            }
            Automaton automaton = scheduler.register(
                    miner.entityId(), miner.data().model(), miner.unit().orElseThrow(), sequence);
            registered.put(
                    miner.uuid(), new Registered(miner, automaton, miner.data().generation()));
        }
        // With no automata the scheduler is not run and lastReport stays null for this tick.
        if (registered.isEmpty()) return;

        // Snapshots taken before runTick: the state and throttle flag are compared afterwards so
        // owner messages fire only on a change, not on every tick.
        Map<UUID, AutomatonState> before = new LinkedHashMap<>();
        Set<UUID> throttledBefore = new HashSet<>();
        for (Registered entry : registered.values()) {
            before.put(entry.entity().uuid(), entry.automaton().state());
            if (entry.automaton().throttled()) throttledBefore.add(entry.entity().uuid());
            // Pause and bounds are pushed every tick, so the entity stays the source of truth and
            // the automaton copies it.
            entry.automaton().setPaused(entry.entity().paused());
            entry.automaton().setBounds(entry.entity().arenaBounds().orElse(null));
            // Edge-triggered single-step request.
            if (entry.entity().takeStepRequest()) {
                entry.automaton().requestStep();
            }
            // Arm this tick's keyframe when the owner has the editor open.
            entry.entity()
                    .armKeyframe(
                            entry.entity().owner().map(LevelPlayerSession::editorOpen).orElse(false));
        }
        TickReport report = scheduler.runTick();
        this.lastReport = report;
        for (Registered entry : registered.values()) {
            // Messages are flushed right after the scheduler run, before any owner messages about
            // this tick.
            entry.entity().flushMessages();
        }

        // Robot body language is derived from applied commands, only if they succeeded.
        for (TickReport.AppliedCommand applied : report.commands()) {
            if (applied.command() instanceof WorldCommand.Say say && applied.succeeded()) {
                tellOwner(say.actor(), Texts.translatable(SAY_KEY, say.text()));
                // Actor ids are entity ids stored as long; the cast back to int is how the level
                // looks up the entity.
                if (level.method_8469((int) say.actor()) instanceof MinerEntity saying) {
                    saying.say(say.text());
                }
            }
            if (applied.command() instanceof WorldCommand.Emote emote
                    && applied.succeeded()
                    && level.method_8469((int) emote.actor()) instanceof MinerEntity acting) {
                emote(acting, emote.kind());
            }
            // Record blocks the miner itself changed.
            BlockPos at = QuestCheck.changedBy(applied.command());
            if (at != null
                    && applied.succeeded()
                    && level.method_8469((int) applied.command().actor()) instanceof MinerEntity witness) {
                witness.recordChange(at);
            }
            // Advancements count succeeded commands only.
            class_3222 owner =
                    applied.succeeded() ? ownerOf(applied.command().actor()) : null;
            if (owner != null) TelretraAdvancements.applied(owner, applied.command());
        }

        List<MinerEntity> ended = new ArrayList<>();
        for (Registered entry : registered.values()) {
            MinerEntity miner = entry.entity();
            Automaton automaton = entry.automaton();
            miner.syncFrom(automaton);
            // Only the transition into throttled is reported, so the advisory is one-shot per
            // throttling episode.
            if (automaton.throttled() && !throttledBefore.contains(miner.uuid())) {
                tellOwner(miner.entityId(), Texts.translatable(THROTTLED_KEY, miner.gauge()));
            }
            AutomatonState was = before.get(miner.uuid());
            // Reported once, on the tick the state first becomes terminal. The automaton is
            // dropped by dropStale on the next tick, so it is never reported again.
            if (was != automaton.state() && automaton.state().isTerminal()) {
                class_2561 message =
                        switch (automaton.state()) {
                            case HALTED -> Texts.translatable(HALTED_KEY, automaton.exitCode());
                            case FAULTED -> Texts.translatable(
                                    FAULTED_KEY, automaton.faultCode().orElse("?"));
                            case OVERHEATED -> Texts.translatable(OVERHEATED_KEY);
                            // Unreachable, because isTerminal was checked above; the switch stays
                            // exhaustive over AutomatonState.
                            case RUNNABLE, BLOCKED -> throw new IllegalStateException();
                        };
                // Failures carry a clickable inspection command.
                if (automaton.state() != AutomatonState.HALTED) {
                    // A clean halt gets no link; only faults and overheating carry the inspection
                    // command.
                    String command = "/telretra box " + miner.entityId();
                    message = message.method_27661()
                            .method_27694(style -> style.method_10958(new class_2558(
                                    class_2558.class_2559.field_11750, command)));
                }
                tellOwner(miner.entityId(), message);
                class_3222 owner = ownerOf(miner.entityId());
                if (owner != null) TelretraAdvancements.ended(owner, automaton);
                ended.add(miner);
            }
        }
        // Plant/break refusals outside the beacon zone: emergency-stop and tell the owner.
        world.takeZoneRefusals().forEach((actor, pos) -> {
            if (level.method_8469((int) (long) actor) instanceof MinerEntity outside) {
                outside.emergencyStop();
                tellOwner(actor, Texts.translatable(
                        OUTSIDE_BEACON_KEY, pos.method_10263(), pos.method_10264(), pos.method_10260()));
            }
        });
        // Runs last so every message and advancement above still sees the miner's run as active.
        ended.forEach(miner -> miner.endRun(true));
    }

    private void dropStale(Map<UUID, MinerEntity> live) {
        Iterator<Map.Entry<UUID, Registered>> entries = registered.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<UUID, Registered> entry = entries.next();
            MinerEntity miner = live.get(entry.getKey());
            Registered current = entry.getValue();
            // An entry is stale when the miner is gone, replaced by another entity object with the
            // same UUID, re-generated, or finished. Each case frees its scheduler slot.
            boolean stale = miner == null
                    || !miner.equals(current.entity())
                    || miner.data().generation() != current.generation()
                    || current.automaton().state().isTerminal();
            if (stale) {
                // A crack overlay dies with its automaton.
                current.entity().clearCrack();
                scheduler.unregister(current.automaton());
                entries.remove();
            }
        }
    }

    /** Tells the miner's owner, if they are online. */
    private void tellOwner(long entityId, class_2561 message) {
        class_3222 owner = ownerOf(entityId);
        if (owner != null) Compat.tell(owner, message);
    }

    private @Nullable class_3222 ownerOf(long entityId) {
        if (level.method_8469((int) entityId) instanceof MinerEntity miner) {
            return miner.owner()
                    .map(Objects.requireNonNull(level.method_8503()).method_3760()::method_14602)
                    .orElse(null);
        }
        return null;
    }

    /** The miner's overhead acknowledgement: particles and a sound per emote kind. */
    private void emote(MinerEntity miner, int kind) {
        class_2400 particle = switch (kind) {
            case 1 -> class_2398.field_11201; // heart
            case 2 -> class_2398.field_11248;
            case 3 -> class_2398.field_11224;
            default -> class_2398.field_11211; // happy villager
        };
        double x = miner.method_23317();
        // Emote effects spawn 0.3 blocks above the top of the entity's bounding box.
        double y = miner.method_23318() + miner.method_17682() + 0.3;
        double z = miner.method_23321();
        // Eight particles with a small spread; kind 2 uses a faster particle speed.
        level.method_14199(particle, x, y, z, 8, 0.3, 0.2, 0.3, kind == 2 ? 0.08 : 0.02);
        if (kind == 3) {
            level.method_43128(
                    null, x, y, z, class_3417.field_14793, class_3419.field_15254, 1.0f, 1.2f);
            // Kind 3 has its own sound and pitch, so it returns before the shared sound below.
            return;
        }
        class_3414 sound = kind == 2 ? class_3417.field_14800 : class_3417.field_26980;
        // Kind 1 plays at a higher pitch, 1.5; every other kind plays at 1.0.
        level.method_43128(null, x, y, z, sound, class_3419.field_15254, 1.0f, kind == 1 ? 1.5f : 1.0f);
    }
}
