package telretra.common.mission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import telretra.content.model.Arena;
import telretra.content.model.Mission;
import telretra.content.objective.MissionReport;
import telretra.content.objective.ObjectiveEngine;
import telretra.content.objective.RunStatistics;
import telretra.content.objective.TargetResolver;
import telretra.content.runtime.AutomatonState;
import telretra.content.world.BlockPos;
import telretra.content.world.Region;
import telretra.content.world.WorldSnapshot;

/**
 * The pure simulation core of a mission run: the objective engine plus
 * the protected-region police, with no Minecraft inside — ticks and
 * observations go in, the verdict and report come out.
 *
 * <p>The {@linkplain #evaluate evaluation} does not wait out the tick
 * budget: a safety violation loses at once, fulfilled objectives win at
 * once, and a terminal automaton state loses otherwise.
 */
public final class MissionRun {

    /**
     * Where the run stands. {@code RUNNING} only while objectives are
     * unfulfilled and the tick budget lasts.
     */
    public enum Verdict {
        RUNNING,
        SUCCESS,
        FAILURE,
        MAX_TICKS
    }

    /**
     * The verdict and its report.
     */
    public record Outcome(Verdict verdict, MissionReport report) {

        /**
         * The run extended with the public-case verdicts:
         * {@code SUCCESS} survives only if the folded report succeeded.
         */
        public Outcome withCases(Mission mission, List<RunStatistics.CaseResult> cases) {
            var folded = ObjectiveEngine.withCases(mission, report, cases);
            // Only SUCCESS is downgraded; RUNNING, FAILURE and MAX_TICKS pass through unchanged
            // even when a case failed.
            var downgraded = verdict == Verdict.SUCCESS && !folded.succeeded()
                    ? Verdict.FAILURE
                    : verdict;
            return new Outcome(downgraded, folded);
        }

        /**
         * The run extended with the hidden-variant verdicts: any miss
         * turns the verdict into a {@code FAILURE}.
         */
        public Outcome withHiddenVariants(List<MissionReport.VariantVerdict> hidden) {
            // An empty hidden list counts as all passed, so a mission without hidden variants
            // keeps its verdict.
            var allPassed = hidden.stream().allMatch(MissionReport.VariantVerdict::succeeded);
            // The report's variant list is copied before appending so the original report is left
            // untouched.
            var variants = new ArrayList<>(report.variants());
            variants.addAll(hidden);
            var folded = new MissionReport(
                    report.mission(),
                    report.objectives(),
                    report.stars(),
                    report.statistics(),
                    report.succeeded() && allPassed,
                    variants);
            // Any failed hidden variant forces FAILURE regardless of the prior verdict, including
            // RUNNING or MAX_TICKS.
            return new Outcome(allPassed ? verdict : Verdict.FAILURE, folded);
        }
    }

    private final Mission mission;
    private final Mission.Variant variant;
    private final ObjectiveEngine engine;
    private final Region bounds;
    private final List<Map.Entry<String, Region>> forbidden;
    private final int sourceLines;
    private final Set<String> usedFeatures;
    private final List<RunStatistics.SafetyViolation> violations = new ArrayList<>();

    /**
     * Prepares a run for the first live variant of the mission: the
     * objective engine, the arena bounds (placement containment) and
     * the forbidden regions resolved once.
     */
    public MissionRun(
            Mission mission,
            Arena arena,
            TargetResolver targets,
            int sourceLines,
            Set<String> usedFeatures) {
        this.mission = mission;
        this.variant = liveVariant(mission);
        this.engine = new ObjectiveEngine(mission, arena, targets);
        this.bounds = arena.bounds();
        // Forbidden region names with no matching region in the arena are dropped silently and
        // never police anything.
        this.forbidden = mission.constraints().forbiddenRegions().stream()
                .map(name -> Map.entry(name, arena.region(name)))
                .filter(entry -> entry.getValue().isPresent())
                .map(entry -> Map.entry(entry.getKey(), entry.getValue().orElseThrow()))
                .toList();
        this.sourceLines = sourceLines;
        this.usedFeatures = Set.copyOf(usedFeatures);
    }

    /**
     * The observation: records any crossing into a forbidden region at
     * the entity's post-tick position. Returns the region names entered
     * for the first time (for a one-shot notification).
     */
    public List<String> observe(long ticks, long entityId, BlockPos position) {
        var firstEntries = new ArrayList<String>();
        for (var region : forbidden) {
            if (!region.getValue().contains(position)) {
                continue;
            }
            var name = region.getKey();
            // The first-entry check runs before this tick's violation is added; otherwise every
            // entry would already look repeated.
            if (violations.stream().noneMatch(violation -> violation.region().equals(name))) {
                firstEntries.add(name);
            }
            // Every tick inside a region adds another violation, so the list grows with time spent
            // there, not with distinct entries. The tick is recorded as ticks - 1, the tick the
            // movement happened on.
            violations.add(new RunStatistics.SafetyViolation(ticks - 1, entityId, name));
        }
        return firstEntries;
    }

    /**
     * The protected-structures police: records any mutation of a
     * declared protected block. Returns the regions changed for the
     * first time (for a one-shot notification).
     */
    public List<String> observeProtected(long ticks, long entityId, WorldSnapshot snapshot) {
        var firstChanges = new ArrayList<String>();
        for (var region : engine.protectedChanges(snapshot)) {
            if (violations.stream().noneMatch(violation -> violation.region().equals(region))) {
                firstChanges.add(region);
            }
            violations.add(new RunStatistics.SafetyViolation(ticks - 1, entityId, region));
        }
        return firstChanges;
    }

    /**
     * The building police: records an attempted placement outside the
     * arena bounds. Returns {@code "area"} only when it is the first
     * violation of that kind (for a one-shot notification).
     */
    public Optional<String> observePlacement(long ticks, long entityId, BlockPos position) {
        if (bounds.contains(position)) {
            return Optional.empty();
        }
        // The placement kind shares the violations list with regions under the name "area", so a
        // forbidden region named "area" would suppress this notification.
        var first = violations.stream().noneMatch(violation -> violation.region().equals("area"));
        violations.add(new RunStatistics.SafetyViolation(ticks - 1, entityId, "area"));
        return first ? Optional.of("area") : Optional.empty();
    }

    /**
     * Every safety violation recorded so far, in order.
     */
    public List<RunStatistics.SafetyViolation> violations() {
        return List.copyOf(violations);
    }

    /**
     * Whether a safety violation has been recorded, all kinds merged
     * (an immediate loss).
     */
    public boolean hasViolations() {
        return !violations.isEmpty();
    }

    /**
     * The region hit by the first recorded violation, if any.
     */
    public Optional<String> firstViolationRegion() {
        // Violations are appended in arrival order, so the first one is the earliest recorded.
        return violations.isEmpty() ? Optional.empty() : Optional.of(violations.getFirst().region());
    }

    /**
     * The first variant that is not hidden — the one to load and play;
     * the default variant when there is none.
     */
    public static Mission.Variant liveVariant(Mission mission) {
        return mission.variants().stream()
                .filter(variant -> !variant.hidden())
                .findFirst()
                .orElse(Mission.Variant.DEFAULT);
    }

    /**
     * The evaluation at the current tick: violations win over
     * everything, genuine completion wins over a crash.
     */
    public Outcome evaluate(
            WorldSnapshot snapshot, long cycles, long ticks, AutomatonState state, String console) {
        // The memory peak is reported as 0 when the caller does not measure it.
        return evaluate(snapshot, cycles, 0, ticks, state, console);
    }

    /**
     * The evaluation with the automaton's memory peak.
     */
    public Outcome evaluate(
            WorldSnapshot snapshot,
            long cycles,
            long memoryPeakBytes,
            long ticks,
            AutomatonState state,
            String console) {
        var statistics = new RunStatistics(
                cycles,
                memoryPeakBytes,
                ticks,
                state == AutomatonState.FAULTED ? 1 : 0,
                sourceLines,
                usedFeatures,
                violations,
                List.of(console));
        var report = engine.evaluate(snapshot, statistics, variant);
        Verdict verdict;
        // The order sets precedence: a violation beats completion, completion beats a terminal
        // automaton, and a terminal state beats the tick limit. With maxTicks 100 and ticks 100, a
        // run that is still alive is MAX_TICKS.
        if (!violations.isEmpty()) {
            verdict = Verdict.FAILURE;
        } else if (ObjectiveEngine.completeButCases(mission, report)) {
            verdict = Verdict.SUCCESS;
        } else if (state.isTerminal()) {
            verdict = Verdict.FAILURE;
        } else if (ticks >= mission.constraints().maxTicks()) {
            verdict = Verdict.MAX_TICKS;
        } else {
            verdict = Verdict.RUNNING;
        }
        return new Outcome(verdict, report);
    }
}
