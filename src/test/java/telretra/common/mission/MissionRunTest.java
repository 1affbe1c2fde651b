/*
 * Builds a run for each built-in mission and judges it against hand-made world snapshots. A
 * mission stays RUNNING while its objectives are unmet and the robot can still run. It fails on
 * halting early, on entering a forbidden region or on wrong output. It succeeds once its world and
 * output conditions hold. Examination missions need their function cases, and any hidden variants,
 * to pass before the verdict stays SUCCESS. Star outcomes are reported on failures as well as
 * wins.
 */
package telretra.common.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import telretra.content.ContentId;
import telretra.content.model.Arena;
import telretra.content.model.Mission;
import telretra.content.objective.MissionReport;
import telretra.content.objective.RunStatistics;
import telretra.content.objective.TargetResolver;
import telretra.content.pack.ContentPack;
import telretra.content.pack.ContentPackTest;
import telretra.content.runtime.AutomatonState;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.content.world.Direction;
import telretra.content.world.EntityState;
import telretra.content.world.Inventory;
import telretra.content.world.ItemStack;
import telretra.content.world.WorldSnapshot;

class MissionRunTest {

    private static final ContentId MINER = new ContentId("telretra", "miner");

    private static ContentPack pack() throws Exception {
        return ContentPack.load(ContentPackTest.builtin()).pack();
    }

    /**
     * Every snapshot has one miner, with entity id 1 facing south, placed at the given position in
     * the arena's bounds, at tick 10. Only the robot's position, the blocks and the containers
     * vary.
     */
    private static WorldSnapshot snapshot(Arena arena, BlockPos bot, Map<BlockPos, BlockState> blocks,
                                          Map<BlockPos, Inventory> containers) {
        return new WorldSnapshot(10, arena.bounds(), blocks, List.of(new EntityState(1, MINER, bot, Direction.SOUTH)),
                Map.of(), containers);
    }

    @Test
    void reachingTheExitWinsAndStarsFollowTheNumbers() throws Exception {
        ContentPack pack = pack();
        Mission mission = pack.missions().get(new ContentId("telretra", "first_steps"));
        Arena yard = pack.arenas().get(mission.arena().id());
        // 12 is the program's source-line count. The comment further down relies on it to miss the
        // short star.
        MissionRun run = new MissionRun(mission, yard, TargetResolver.fromPack(pack.targets()), 12, Set.of());

        // At 1 1 1 the robot has not reached the exit, and while it can still run the verdict
        // stays RUNNING.
        MissionRun.Outcome waiting = run.evaluate(snapshot(yard, new BlockPos(1, 1, 1), Map.of(), Map.of()),
                100, 5, AutomatonState.RUNNABLE, "");
        assertEquals(MissionRun.Verdict.RUNNING, waiting.verdict());
        // The same position with the robot halted can no longer reach the exit, so the run fails.
        MissionRun.Outcome stopped = run.evaluate(snapshot(yard, new BlockPos(1, 1, 1), Map.of(), Map.of()),
                100, 5, AutomatonState.HALTED, "");
        assertEquals(MissionRun.Verdict.FAILURE, stopped.verdict());
        // A failed run's stars still say whether their conditions held.
        assertEquals(List.of(new MissionReport.StarOutcome("fast", true), new MissionReport.StarOutcome("short", false)),
                stopped.report().stars());

        // At 1 1 7 the robot is in the exit region, so it succeeds while still runnable.
        MissionRun.Outcome won = run.evaluate(snapshot(yard, new BlockPos(1, 1, 7), Map.of(), Map.of()),
                1500, 40, AutomatonState.RUNNABLE, "");
        assertEquals(MissionRun.Verdict.SUCCESS, won.verdict());
        assertTrue(won.report().succeeded());
        // cycles <= 2000 met, source_lines <= 10 missed with 12 lines
        assertEquals(List.of(new MissionReport.StarOutcome("fast", true), new MissionReport.StarOutcome("short", false)),
                won.report().stars());
    }

    @Test
    void digInNeedsTheVeinClearedAndTheOreDeliveredAndLosesOnDangerOrShed() throws Exception {
        ContentPack pack = pack();
        Mission mission = pack.missions().get(new ContentId("telretra", "dig_in"));
        Arena yard = pack.arenas().get(mission.arena().id());
        TargetResolver targets = TargetResolver.fromPack(pack.targets());
        // Copies the arena layout and removes every block inside the vein region. This models a
        // fully dug vein.
        Map<BlockPos, BlockState> dug = new java.util.TreeMap<>(yard.layout().pattern().blocks());
        dug.keySet().removeIf(pos -> yard.region("vein").orElseThrow().contains(pos));
        // Three coal in a chest at 4 1 8 stands for delivered ore.
        BlockPos chest = new BlockPos(4, 1, 8);
        Map<BlockPos, Inventory> delivered = Map.of(chest,
                new Inventory(List.of(new ItemStack(new ContentId("minecraft", "coal"), 3))));

        // Same line count, constructs and delivery as the win below, but with the vein left
        // intact, so the run stays RUNNING.
        MissionRun notCleared = new MissionRun(mission, yard, targets, 8, Set.of("while"));
        assertEquals(MissionRun.Verdict.RUNNING, notCleared.evaluate(snapshot(yard, new BlockPos(4, 1, 7),
                yard.layout().pattern().blocks(), delivered), 900, 300, AutomatonState.RUNNABLE, "").verdict());

        MissionRun.Outcome won = new MissionRun(mission, yard, targets, 8, Set.of("while"))
                .evaluate(snapshot(yard, new BlockPos(4, 1, 7), dug, delivered), 900, 300, AutomatonState.RUNNABLE, "");
        assertEquals(MissionRun.Verdict.SUCCESS, won.verdict());
        // With the vein dug and the coal delivered, every star's condition holds.
        assertTrue(won.report().stars().stream().allMatch(MissionReport.StarOutcome::earned));

        MissionRun trespass = new MissionRun(mission, yard, targets, 8, Set.of());
        // Entering 7 1 2 reports the danger region by name.
        assertEquals(List.of("danger"), trespass.observe(5, 1, new BlockPos(7, 1, 2)));
        // The next step reports nothing, yet the earlier danger entry still fails the run below,
        // even with the vein dug and the ore delivered.
        assertEquals(List.of(), trespass.observe(6, 1, new BlockPos(7, 1, 3)));
        assertEquals(MissionRun.Verdict.FAILURE, trespass.evaluate(snapshot(yard, new BlockPos(4, 1, 7), dug, delivered),
                900, 300, AutomatonState.RUNNABLE, "").verdict());

        MissionRun vandal = new MissionRun(mission, yard, targets, 8, Set.of());
        Map<BlockPos, BlockState> shedDug = new java.util.TreeMap<>(dug);
        // Removing the block at 0 1 4 damages the shed, which observeProtected reports by name and
        // counts as a violation.
        shedDug.remove(new BlockPos(0, 1, 4));
        assertEquals(List.of("shed"), vandal.observeProtected(7, 1, snapshot(yard, new BlockPos(1, 1, 4), shedDug, Map.of())));
        assertTrue(vandal.hasViolations());
    }

    @Test
    void examinationSucceedsOnlyWithItsOutputAndEveryCase() throws Exception {
        ContentPack pack = pack();
        Mission mission = pack.missions().get(new ContentId("telretra", "exam_sum"));
        Arena yard = pack.arenas().get(mission.arena().id());
        MissionRun run = new MissionRun(mission, yard, TargetResolver.fromPack(pack.targets()), 8, Set.of("function"));
        // The variant judged in the world is the one with id live.
        assertEquals("live", MissionRun.liveVariant(mission).id());
        // The program printed 6 instead of the expected 5, so the run fails even though it halted
        // normally.
        assertEquals(MissionRun.Verdict.FAILURE, run.evaluate(snapshot(yard, new BlockPos(1, 1, 1), Map.of(), Map.of()),
                50, 2, AutomatonState.HALTED, "6\n").verdict());

        MissionRun.Outcome live = run.evaluate(snapshot(yard, new BlockPos(1, 1, 1), Map.of(), Map.of()),
                50, 2, AutomatonState.HALTED, "5\n");
        assertEquals(MissionRun.Verdict.SUCCESS, live.verdict());
        // The live verdict alone is not enough: the report stays unsucceeded until function cases
        // are added.
        assertFalse(live.report().succeeded(), "the function tests are still to run");

        // The two case lists differ only in the last flag of sum(-4, 10), and that flag alone
        // turns FAILURE into SUCCESS.
        MissionRun.Outcome failedCase = live.withCases(mission, List.of(
                new RunStatistics.CaseResult("sum(2, 3)", false, true),
                new RunStatistics.CaseResult("sum(-4, 10)", true, false)));
        assertEquals(MissionRun.Verdict.FAILURE, failedCase.verdict());
        MissionRun.Outcome passed = live.withCases(mission, List.of(
                new RunStatistics.CaseResult("sum(2, 3)", false, true),
                new RunStatistics.CaseResult("sum(-4, 10)", true, true)));
        assertEquals(MissionRun.Verdict.SUCCESS, passed.verdict());
        // A single hidden variant whose last flag is false overturns an otherwise passing run.
        assertEquals(MissionRun.Verdict.FAILURE, passed.withHiddenVariants(
                List.of(new MissionReport.VariantVerdict("other", true, false))).verdict());
    }
}
