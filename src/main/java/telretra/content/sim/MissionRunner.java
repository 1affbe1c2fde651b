package telretra.content.sim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import telretra.common.mission.MissionRun;
import telretra.content.ContentId;
import telretra.content.exec.VmExecutionUnit;
import telretra.content.model.Arena;
import telretra.content.model.AutomatonDefinition;
import telretra.content.model.Mission;
import telretra.content.model.Objective;
import telretra.content.objective.MissionReport;
import telretra.content.objective.RunStatistics;
import telretra.content.objective.TargetResolver;
import telretra.content.runtime.Automaton;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.BudgetPolicy;
import telretra.content.runtime.ExecutionUnit;
import telretra.content.runtime.SchedulerConfig;
import telretra.content.runtime.TickReport;
import telretra.content.runtime.TickScheduler;
import telretra.content.world.EntityState;
import telretra.content.world.ItemStack;
import telretra.content.world.WorldCommand;
import telretra.content.world.WorldSnapshot;
import telretra.lang.vm.Vm;
import telretra.lang.vm.VmStatus;

/**
 * Replays a mission without Minecraft, off the main thread: each variant in a fresh copy of its
 * arena built from the layout, judged tick by tick by {@link MissionRun} as the live run is.
 * An interrupted thread stops the replay with a {@link CancellationException}.
 */
public final class MissionRunner {

    /** The cycles one function-test call may spend. */
    public static final long CASE_CYCLES = 1_000_000;
    /** A call written {@code name(integer, ...)}. */
    private static final Pattern CALL = Pattern.compile("\\s*([A-Za-z_][A-Za-z0-9_]*)\\s*\\((.*)\\)\\s*");

    private final Mission mission;
    private final TargetResolver targets;
    private final SchedulerConfig config;
    private final Map<ContentId, AutomatonDefinition> automata;

    public MissionRunner(Mission mission, Arena arena, TargetResolver targets, SchedulerConfig config,
                         Map<ContentId, AutomatonDefinition> automata) {
        this.mission = mission;
        this.targets = targets;
        this.config = config;
        // An immutable copy, so later changes to the caller's map have no effect here.
        this.automata = Map.copyOf(automata);
    }

    /** One variant played to its verdict. */
    public record VariantRun(Mission.Variant variant, MissionRun.Outcome outcome) {
    }

    /**
     * The hardware of {@code bot}'s automaton.
     *
     * @throws IllegalArgumentException when no definition has its type
     */
    public static AutomatonModel modelOf(Mission.Bot bot, Map<ContentId, AutomatonDefinition> automata) {
        AutomatonDefinition definition = automata.get(bot.type());
        if (definition == null) {
            throw new IllegalArgumentException("Unknown automaton " + bot.type());
        }
        return definition.model();
    }

    /**
     * Runs every function-test case of the mission on {@code unit}: a case passes when its call
     * returns the expected value within {@link #CASE_CYCLES} cycles, without asking anything of
     * the world.
     */
    public List<RunStatistics.CaseResult> cases(VmExecutionUnit unit) {
        List<RunStatistics.CaseResult> results = new ArrayList<>();
        for (Objective objective : mission.objectives()) {
            if (objective instanceof Objective.FunctionTests tests) {
                for (Objective.FunctionTests.Case test : tests.cases()) {
                    // All cases share one VM and run in the order the objectives list them.
                    results.add(new RunStatistics.CaseResult(test.call(), test.hidden(), passes(unit.vm(), test)));
                }
            }
        }
        return results;
    }

    private static boolean passes(Vm vm, Objective.FunctionTests.Case test) {
        // The whole string must match. For example, "add(2, 3)" yields the name "add" and the
        // argument text "2, 3".
        Matcher call = CALL.matcher(test.call());
        if (!call.matches()) {
            return false;
        }
        String list = call.group(2).strip();
        long[] arguments;
        try {
            // Empty parentheses mean no arguments. A part that is not an integer, such as "f(1,
            // x)" or "f(1,,2)", fails the case instead of throwing.
            arguments = list.isEmpty() ? new long[0]
                    : Arrays.stream(list.split(",")).mapToLong(argument -> Long.parseLong(argument.strip())).toArray();
        } catch (NumberFormatException e) {
            return false;
        }
        // A call the VM refuses fails the case.
        if (!vm.call(call.group(1), arguments)) {
            return false;
        }
        // The call must halt within CASE_CYCLES with the expected exit code. Faulting or running
        // out of cycles fails it.
        return vm.run(CASE_CYCLES) == VmStatus.HALTED && vm.exitCode() == test.expected();
    }

    /** Every function-test case of {@code mission}, failed (the program could not be tried). */
    public static List<RunStatistics.CaseResult> failedCases(Mission mission, String reason) {
        List<RunStatistics.CaseResult> failed = new ArrayList<>();
        for (Objective objective : mission.objectives()) {
            if (objective instanceof Objective.FunctionTests tests) {
                tests.cases().forEach(c -> failed.add(new RunStatistics.CaseResult(c.call(), c.hidden(), false)));
            }
        }
        return failed;
    }

    /**
     * Plays each variant with a program {@code load} gives for it.
     *
     * @param arenaOf the arena each variant is played in
     */
    public List<VariantRun> runVariants(List<Mission.Variant> variants,
                                        BiFunction<Mission.Variant, Mission.Bot, ? extends ExecutionUnit> load,
                                        int sourceLines, Set<String> usedFeatures,
                                        Function<Mission.Variant, Arena> arenaOf) {
        List<VariantRun> runs = new ArrayList<>();
        for (Mission.Variant variant : variants) {
            // Each variant gets a fresh world built from its own arena, so nothing carries over
            // between variants.
            runs.add(play(variant, load, sourceLines, usedFeatures, arenaOf.apply(variant)));
        }
        return runs;
    }

    private VariantRun play(Mission.Variant variant, BiFunction<Mission.Variant, Mission.Bot, ? extends ExecutionUnit> load,
                            int sourceLines, Set<String> usedFeatures, Arena played) {
        // Only the first bot is played. A mission with no bots throws here.
        Mission.Bot bot = mission.bots().getFirst();
        Arena.SpawnPoint spawn = played.spawn(bot.spawn()).orElseThrow(
                () -> new IllegalArgumentException(played.id() + " has no '" + bot.spawn() + "' spawn"));
        ArenaWorld world = new ArenaWorld(played);
        EntityState entity = world.spawn(bot.type(), spawn.position(), spawn.facing());
        // Starting items are in the inventory before the program is loaded.
        bot.inventory().forEach((item, count) -> world.give(entity.id(), new ItemStack(item, count)));
        TickScheduler scheduler = new TickScheduler(world, world, world, world, config, BudgetPolicy.NOMINAL);
        ExecutionUnit unit = load.apply(variant, bot);
        Automaton automaton = scheduler.register(entity.id(), modelOf(bot, automata), unit, 0);
        automaton.setBounds(played.bounds());
        MissionRun run = new MissionRun(playing(variant), played, targets, sourceLines, usedFeatures);
        // This loop has no tick cap of its own. It ends only when MissionRun gives a verdict or
        // the thread is interrupted.
        while (true) {
            // Checked once per tick. The interrupt flag is left set.
            if (Thread.currentThread().isInterrupted()) {
                throw new CancellationException("replay of " + mission.id() + " cancelled");
            }
            TickReport report = scheduler.runTick();
            long ticks = scheduler.tick();
            // The position is observed after the tick's commands. It is skipped once the entity is
            // gone.
            world.entity(entity.id()).ifPresent(at -> run.observe(ticks, at.id(), at.position()));
            for (TickReport.AppliedCommand applied : report.commands()) {
                // Only blocks placed by the played bot count as its placements.
                if (applied.command() instanceof WorldCommand.PlaceBlock place && place.actor() == entity.id()) {
                    run.observePlacement(ticks, place.actor(), place.pos());
                }
            }
            // One snapshot, taken after the tick, feeds both the protected-block check and the
            // evaluation.
            WorldSnapshot snapshot = WorldSnapshot.capture(world, world, world, scheduler, played.bounds());
            run.observeProtected(ticks, entity.id(), snapshot);
            MissionRun.Outcome outcome = run.evaluate(snapshot, automaton.totalCycles(), automaton.memoryPeakBytes(),
                    ticks, automaton.state(), unit.forwardedConsole());
            if (outcome.verdict() != MissionRun.Verdict.RUNNING) {
                // The function tests run on the same program, so the first run's cases stand for all.
                if (unit instanceof VmExecutionUnit vm
                        && mission.objectives().stream().anyMatch(o -> o instanceof Objective.FunctionTests)) {
                    outcome = outcome.withCases(mission, cases(vm));
                }
                return new VariantRun(variant, labelled(outcome, variant));
            }
        }
    }

    /** The mission with {@code variant} as its only, live, variant, so that MissionRun judges it. */
    private Mission playing(Mission.Variant variant) {
        // The variant is marked not hidden here. labelled restores its own hidden flag in the
        // report.
        return new Mission(mission.id(), mission.act(), mission.chapter(), mission.type(), mission.title(),
                mission.languageProfile(), mission.arena(), mission.bots(), mission.objectives(),
                List.of(new Mission.Variant(variant.id(), false, variant.stdin(), variant.expectedOutput(),
                        variant.arena())),
                mission.constraints(), mission.stars(), mission.hints(), mission.unlocks(), mission.tests());
    }

    /** The outcome under the variant's own name; it passed when its verdict is a success. */
    private static MissionRun.Outcome labelled(MissionRun.Outcome outcome, Mission.Variant variant) {
        MissionReport report = outcome.report();
        // The report's variant list is replaced by a single verdict for this variant.
        return new MissionRun.Outcome(outcome.verdict(), new MissionReport(report.mission(), report.objectives(),
                report.stars(), report.statistics(), report.succeeded(),
                List.of(new MissionReport.VariantVerdict(variant.id(), variant.hidden(),
                        outcome.verdict() == MissionRun.Verdict.SUCCESS))));
    }
}
