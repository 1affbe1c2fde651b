/*
 * Runs built-in missions through MissionRunner, with a fake program in place of compiled code.
 * play() loads the pack, builds a runner for the mission, selects either the live variant or the
 * named variants, and gives each bot a Script that returns one status per slice. The tests check
 * win and loss verdicts for a walking program, and the per-variant verdicts that come from each
 * hidden variant's own input.
 */
package telretra.content.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;

import org.junit.jupiter.api.Test;

import telretra.common.mission.MissionRun;
import telretra.content.ContentId;
import telretra.content.model.Mission;
import telretra.content.objective.MissionReport;
import telretra.content.objective.TargetResolver;
import telretra.content.pack.ContentPack;
import telretra.content.pack.ContentPackTest;
import telretra.content.runtime.ExecutionContext;
import telretra.content.runtime.ExecutionStatus;
import telretra.content.runtime.ExecutionUnit;
import telretra.content.runtime.SchedulerConfig;
import telretra.content.world.BlockPos;
import telretra.content.world.WorldCommand;

class MissionRunnerTest {

    /** A program as a list of statuses, one per slice; it prints {@code console}. */
    private record Script(IntFunction<ExecutionStatus> slice, String console, int[] calls) implements ExecutionUnit {
        Script(IntFunction<ExecutionStatus> slice, String console) {
            this(slice, console, new int[1]);
        }

        /**
         * Passes the current count to slice and then increments it, so the first slice is 0.
         */
        @Override public ExecutionStatus run(long budget, ExecutionContext context) { return slice.apply(calls[0]++); }
        @Override public ExecutionStatus step(long budget, ExecutionContext context) { return run(budget, context); }
        @Override public void complete(ActionResult result) { }
        @Override public void overheated(int ticks) { }
        @Override public boolean awaitingInput() { return false; }
        @Override public boolean debugStopped() { return false; }
        @Override public long peakMemoryBytes() { return 64; }
        @Override public long cycles() { return 10L * calls[0]; }
        @Override public String forwardedConsole() { return console; }
    }

    private static List<MissionRunner.VariantRun> play(String missionId, List<String> variantIds,
                                                       IntFunction<ExecutionStatus> slice, String console) throws Exception {
        ContentPack pack = ContentPack.load(ContentPackTest.builtin()).pack();
        Mission mission = pack.missions().get(new ContentId("telretra", missionId));
        MissionRunner runner = new MissionRunner(mission, pack.arenas().get(mission.arena().id()),
                TargetResolver.fromPack(pack.targets()), SchedulerConfig.defaults(), pack.automata());
        // An empty list of ids means the mission's live variant alone.
        List<Mission.Variant> variants = variantIds.isEmpty() ? List.of(MissionRun.liveVariant(mission))
                : mission.variants().stream().filter(v -> variantIds.contains(v.id())).toList();
        // When console is non-empty, each variant's program prints the sum of that variant's stdin
        // numbers; for example, stdin "2" and "5" prints "7". The text of console is never
        // printed; it only switches this on.
        return runner.runVariants(variants, (variant, bot) -> new Script(slice,
                        console.isEmpty() ? "" : String.valueOf(variant.stdin().stream().mapToInt(Integer::parseInt).sum())),
                6, Set.of("for"), variant -> pack.arenas().get(mission.arenaOf(variant)));
    }

    @Test
    void aProgramWalkingToTheExitWinsTheReplayAndOneThatStopsShortLoses() throws Exception {
        // The miner starts at (1, 1, 1) facing south; the exit begins at z = 7.
        MissionRun.Outcome walked = play("first_steps", List.of(), n -> n < 6
                ? new ExecutionStatus.Act(new WorldCommand.Move(1, new BlockPos(1, 1, 2 + n)), 1)
                : new ExecutionStatus.Halted(0), "").getFirst().outcome();
        assertEquals(MissionRun.Verdict.SUCCESS, walked.verdict());
        assertTrue(walked.report().stars().stream().allMatch(MissionReport.StarOutcome::earned));

        // Only z = 2 and 3 are reached before halting, which leaves the miner short of the exit.
        MissionRun.Outcome stopped = play("first_steps", List.of(), n -> n < 2
                ? new ExecutionStatus.Act(new WorldCommand.Move(1, new BlockPos(1, 1, 2 + n)), 1)
                : new ExecutionStatus.Halted(0), "").getFirst().outcome();
        assertEquals(MissionRun.Verdict.FAILURE, stopped.verdict());
        assertFalse(stopped.report().succeeded());
    }

    @Test
    void hiddenVariantsAreJudgedOnTheirOwnInputAndStayHidden() throws Exception {
        List<MissionRunner.VariantRun> runs = play("exam_sum", List.of("live", "other"),
                n -> new ExecutionStatus.Halted(0), "sum");
        // The two verdicts differ only in their second flag: false for live and true for other.
        assertEquals(List.of(new MissionReport.VariantVerdict("live", false, true),
                        new MissionReport.VariantVerdict("other", true, true)),
                runs.stream().map(run -> run.outcome().report().variants().getFirst()).toList());
        // With an empty console, nothing is printed, so the other variant's input is not answered.
        List<MissionRunner.VariantRun> wrong = play("exam_sum", List.of("other"), n -> new ExecutionStatus.Halted(0), "");
        assertEquals(MissionRun.Verdict.FAILURE, wrong.getFirst().outcome().verdict());
    }
}
