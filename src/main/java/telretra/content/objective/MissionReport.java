package telretra.content.objective;

import java.util.List;

import telretra.content.ContentId;
import telretra.content.model.Objective;

/**
 * The judgement of a run.
 *
 * @param objectives each objective of the mission and whether it is met
 * @param variants the verdict of each variant played
 */
public record MissionReport(
        ContentId mission,
        List<ObjectiveResult> objectives,
        List<StarOutcome> stars,
        RunStatistics statistics,
        boolean succeeded,
        List<VariantVerdict> variants) {

    /**
     * The lists are copied so a report cannot change after it is built, and a null element is
     * rejected.
     */
    public MissionReport {
        objectives = List.copyOf(objectives);
        stars = List.copyOf(stars);
        variants = List.copyOf(variants);
    }

    public record ObjectiveResult(Objective objective, boolean met) {
    }

    public record StarOutcome(String id, boolean earned) {
    }

    /**
     * Built by the objective engine, which copies hidden from the variant played and succeeded
     * from the whole report.
     */
    public record VariantVerdict(String id, boolean hidden, boolean succeeded) {
    }
}
