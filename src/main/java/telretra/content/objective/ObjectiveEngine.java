/*
 * Judges a mission run against its objectives and stars and builds a MissionReport, using one
 * mission, arena and target resolver per engine. evaluate asks met about each objective in mission
 * order, and report then sets success and judges each star from the run statistics. Success needs
 * every objective met and no safety violation. Function-test results can come later: withCases
 * rebuilds a report with each FunctionTests result replaced by whether the cases passed, and
 * completeButCases checks everything else first. protectedChanges works on its own, comparing
 * protected regions with the arena's embedded layout.
 */
package telretra.content.objective;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import telretra.content.ContentId;
import telretra.content.model.Arena;
import telretra.content.model.Mission;
import telretra.content.model.Objective;
import telretra.content.world.BlockPattern;
import telretra.content.world.BlockPos;
import telretra.content.world.Region;
import telretra.content.world.WorldSnapshot;

/**
 * Judges a mission's objectives and stars on an arena snapshot, in arena-local coordinates.
 * A region an objective names that the arena lacks is never met.
 */
public final class ObjectiveEngine {

    /**
     * Fixed for the engine's lifetime, so evaluate and protectedChanges always judge the same
     * mission in the same arena.
     */
    private final Mission mission;
    private final Arena arena;
    private final TargetResolver targets;

    public ObjectiveEngine(Mission mission, Arena arena, TargetResolver targets) {
        this.mission = mission;
        this.arena = arena;
        this.targets = targets;
    }

    /**
     * The protected regions whose blocks differ from the arena's layout; none when the arena has
     * no layout.
     */
    public Iterable<String> protectedChanges(WorldSnapshot snapshot) {
        // Read once, outside the loop: with no layout, every region is skipped and the result is
        // empty.
        Optional<BlockPattern> initial = arena.embeddedLayout().map(Arena.Layout::pattern);
        List<String> changed = new ArrayList<>();
        for (String name : mission.constraints().protectedRegions()) {
            Optional<Region> region = arena.region(name);
            // A protected region the arena lacks is skipped, not reported.
            if (initial.isEmpty() || region.isEmpty()) {
                continue;
            }
            for (BlockPos pos : region.get().positions()) {
                // Ids only: the level adds block properties (a chest's facing) the layout leaves out.
                if (!snapshot.blockAt(pos).id().equals(initial.get().blockAt(pos).id())) {
                    changed.add(name);
                    // One differing block is enough, so the rest of the region is not scanned and
                    // the name is added at most once per entry of protectedRegions.
                    break;
                }
            }
        }
        return changed;
    }

    /** The report of {@code variant} played up to {@code snapshot}. */
    public MissionReport evaluate(WorldSnapshot snapshot, RunStatistics statistics, Mission.Variant variant) {
        List<MissionReport.ObjectiveResult> results = new ArrayList<>();
        for (Objective objective : mission.objectives()) {
            // Every objective is judged here, even FunctionTests, which stays unmet unless the
            // statistics already carry cases.
            results.add(new MissionReport.ObjectiveResult(objective, met(objective, snapshot, statistics, variant)));
        }
        // The report holds a single VariantVerdict, for the variant just played.
        return report(mission, results, statistics, variant.id(), variant.hidden());
    }

    /**
     * The report with the function-test results folded in: it succeeds only if every objective
     * is met and every case passed.
     */
    public static MissionReport withCases(Mission mission, MissionReport report, List<RunStatistics.CaseResult> cases) {
        // Only FunctionTests results change; every other result, met or not, keeps what evaluate
        // judged.
        List<MissionReport.ObjectiveResult> results = report.objectives().stream()
                .map(result -> result.objective() instanceof Objective.FunctionTests
                        ? new MissionReport.ObjectiveResult(result.objective(), passed(cases))
                        : result)
                .toList();
        // An empty variants list falls back to the default variant id, not hidden. Its third
        // argument is never read, because only id and hidden are passed on.
        MissionReport.VariantVerdict variant = report.variants().isEmpty()
                ? new MissionReport.VariantVerdict(Mission.Variant.DEFAULT.id(), false, false)
                : report.variants().getFirst();
        // The statistics gain the cases, and report works out success and the variant verdict
        // again from the new results.
        return report(mission, results, report.statistics().withCases(cases), variant.id(), variant.hidden());
    }

    /** Whether every objective but the function tests is met. */
    public static boolean completeButCases(Mission mission, MissionReport report) {
        // True for an empty objective list. A FunctionTests result counts as met here whatever its
        // value.
        return report.objectives().stream()
                .allMatch(result -> result.met() || result.objective() instanceof Objective.FunctionTests);
    }

    private static MissionReport report(Mission mission, List<MissionReport.ObjectiveResult> results,
                                        RunStatistics statistics, String variant, boolean hidden) {
        // allMatch is true when there are no objectives, so such a mission succeeds unless a
        // safety violation was recorded.
        boolean complete = results.stream().allMatch(MissionReport.ObjectiveResult::met);
        boolean succeeded = complete && statistics.safetyViolations().isEmpty();
        // Stars depend only on the statistics, not on success, so a failed run can still earn
        // them.
        List<MissionReport.StarOutcome> stars = mission.stars().stream()
                .map(star -> new MissionReport.StarOutcome(star.id(), holds(star.condition(), statistics)))
                .toList();
        return new MissionReport(mission.id(), results, stars, statistics, succeeded,
                List.of(new MissionReport.VariantVerdict(variant, hidden, succeeded)));
    }

    private static boolean holds(Mission.Condition condition, RunStatistics statistics) {
        return switch (condition.measure()) {
            // Limits are inclusive upper bounds: a run of 120 cycles holds a star with limit 120
            // but not one with limit 119.
            case "cycles" -> statistics.cycles() <= condition.limit();
            case "ticks" -> statistics.ticks() <= condition.limit();
            case "source_lines" -> statistics.sourceLines() <= condition.limit();
            // Any other measure is taken to start with uses:, and the star holds when the rest of
            // it is in usedFeatures (for uses:loop, the name loop).
            default -> statistics.usedFeatures().contains(condition.measure().substring("uses:".length()));
        };
    }

    private static boolean passed(List<RunStatistics.CaseResult> cases) {
        // An empty case list counts as failed, so FunctionTests stays unmet until cases have run;
        // allMatch alone would pass it.
        return !cases.isEmpty() && cases.stream().allMatch(RunStatistics.CaseResult::passed);
    }

    private boolean met(Objective objective, WorldSnapshot snapshot, RunStatistics statistics,
                        Mission.Variant variant) {
        return switch (objective) {
            // Met when at least one snapshot entity, whichever it is, stands inside the region.
            case Objective.Reach reach -> arena.region(reach.region())
                    .map(region -> snapshot.entities().stream().anyMatch(entity -> region.contains(entity.position())))
                    .orElse(false);
            // Met when no snapshot block inside the region matches the target, either directly or
            // through its group.
            case Objective.Clear clear -> arena.region(clear.region())
                    .map(region -> snapshot.blocks().entrySet().stream().noneMatch(block ->
                            region.contains(block.getKey()) && targets.matches(clear.target(), block.getValue().id())))
                    .orElse(false);
            // Adds up the item counts of every container inside the region, then counts only those
            // matching the item or its group; met at or above deliver.count().
            case Objective.Deliver deliver -> arena.region(deliver.region())
                    .map(region -> targets.count(deliver.item(), delivered(snapshot, region)) >= deliver.count())
                    .orElse(false);
            // A variant with no expected output meets this whatever was printed. Otherwise the
            // console entries are joined with no separator and both sides are stripped: entries
            // "4" and "2\n" give "42", which matches an expected "42\n".
            case Objective.Output output -> variant.expectedOutput() == null
                    || String.join("", statistics.console()).strip().equals(variant.expectedOutput().strip());
            case Objective.FunctionTests tests -> passed(statistics.cases());
        };
    }

    private static Map<ContentId, Integer> delivered(WorldSnapshot snapshot, Region region) {
        // merge adds up counts of one item across containers: 3 of an item in one chest and 5 in
        // another give 8.
        Map<ContentId, Integer> counts = new TreeMap<>();
        snapshot.containers().forEach((pos, inventory) -> {
            if (region.contains(pos)) {
                inventory.counts().forEach((item, count) -> counts.merge(item, count, Integer::sum));
            }
        });
        return counts;
    }
}
