package telretra.common.mission;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import telretra.common.TelretraMod;
import telretra.content.model.Mission;
import telretra.content.objective.MissionReport;
import telretra.content.objective.RunStatistics;
import telretra.content.sim.MissionRunner;

/**
 * The hidden-variant replay running in the background on a worker while
 * the live outcome waits for its public cases and hidden variants.
 *
 * <p>A failed replay counts every case and every hidden variant as
 * failed, so an encoding that fails only on a hidden variant can never
 * read as a win.
 */
final class HiddenReplay {

    private final Mission mission;
    private final MissionRun.Outcome live;
    private final List<Mission.Variant> hidden;
    private final Future<Result> result;

    HiddenReplay(
            Mission mission,
            MissionRun.Outcome live,
            List<Mission.Variant> hidden,
            Future<Result> result) {
        this.mission = mission;
        this.live = live;
        // The list is copied so later changes to the caller's list cannot alter which variants a
        // failed replay marks as failed.
        this.hidden = List.copyOf(hidden);
        this.result = result;
    }

    /**
     * What the replay produced: the public cases and the hidden
     * variants' verdicts, folded later into the live outcome.
     */
    record Result(
            List<RunStatistics.CaseResult> cases,
            List<MissionReport.VariantVerdict> verdicts) {
        Result {
            cases = List.copyOf(cases);
            verdicts = List.copyOf(verdicts);
        }
    }

    /**
     * Submits the replay onto the worker and captures the live
     * outcome to extend.
     */
    static HiddenReplay start(
            ExecutorService worker,
            Mission mission,
            MissionRun.Outcome live,
            List<Mission.Variant> hidden,
            Callable<Result> replay) {
        return new HiddenReplay(mission, live, hidden, worker.submit(replay));
    }

    /**
     * The extended outcome once the replay finished, empty while still
     * running or cancelled. A failed replay folds "every case and hidden
     * variant failed".
     */
    Optional<MissionRun.Outcome> poll() {
        // Future.state() never blocks, so poll is safe to call every tick; it yields RUNNING until
        // the worker completes.
        return switch (result.state()) {
            // A cancelled replay stays empty forever, so a caller that cancelled must not keep
            // polling for a verdict.
            case RUNNING, CANCELLED -> Optional.empty();
            case SUCCESS -> Optional.of(fold(result.resultNow()));
            case FAILED -> {
                TelretraMod.LOGGER.warn(
                        "Mission {}: hidden replay failed, every case and hidden variant counted as failed",
                        live.report().mission(),
                        result.exceptionNow());
                // Each hidden variant gets a verdict that did not succeed, so withHiddenVariants
                // always downgrades the outcome to FAILURE here.
                yield Optional.of(fold(new Result(
                        MissionRunner.failedCases(mission, "not run (the replay failed)"),
                        hidden.stream()
                                .map(variant -> new MissionReport.VariantVerdict(
                                        variant.id(), true, false))
                                .toList())));
            }
        };
    }

    /**
     * The live outcome extended with the public case verdicts and the
     * hidden variants' verdicts.
     */
    private MissionRun.Outcome fold(Result replayed) {
        // Cases are folded before hidden variants; the variant fold reuses the case-folded
        // report's succeeded flag, so reversing the order would drop its effect.
        return live.withCases(mission, replayed.cases())
                .withHiddenVariants(replayed.verdicts());
    }

    /**
     * Stops waiting for the replay: the worker thread is interrupted.
     */
    void cancel() {
        // Passing true interrupts the worker thread; the replay task must respond to interruption
        // for the cancel to stop it early.
        result.cancel(true);
    }
}
