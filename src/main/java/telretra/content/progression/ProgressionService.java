package telretra.content.progression;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import telretra.content.ContentId;
import telretra.content.model.ContentReference;
import telretra.content.model.Mission;
import telretra.content.objective.MissionReport;

/** How a run, a failed compile or a hint moves a player's progress on. */
public final class ProgressionService {

    private ProgressionService() {
    }

    /** A failed attempt at {@code mission} that never ran (a compile error). */
    public static PlayerProgress attempted(PlayerProgress progress, ContentId mission) {
        // Stars and best numbers are kept; only the attempt count grows.
        return update(progress, mission, record -> counts(record, record.attempts() + 1, record.hintsUsed()));
    }

    /** One more hint of {@code mission} revealed. */
    public static PlayerProgress hintUsed(PlayerProgress progress, ContentId mission) {
        // Nothing here caps the count; HintPolicy.next stops offering once it reaches the hint
        // count.
        return update(progress, mission, record -> counts(record, record.attempts(), record.hintsUsed() + 1));
    }

    /**
     * The progress after a judged run: a success keeps the stars earned and the best numbers and
     * unlocks what the mission opens up; a failure counts an attempt.
     */
    public static PlayerProgress apply(PlayerProgress progress, Mission mission, MissionReport report) {
        // A failed run counts the same as a compile error: stars, best numbers and unlocks stay as
        // they were.
        if (!report.succeeded()) {
            return attempted(progress, mission.id());
        }
        PlayerProgress.MissionRecord record = progress.of(mission.id());
        // Stars are a union, so a later success that misses a star never takes it away.
        Set<String> stars = new LinkedHashSet<>(record.stars());
        report.stars().stream().filter(MissionReport.StarOutcome::earned)
                .forEach(star -> stars.add(star.id()));
        long cycles = report.statistics().cycles();
        // At least 1: a record with best ticks 0 reads as not completed.
        long ticks = Math.max(1, report.statistics().ticks());
        // The first success takes this run's numbers. Later ones keep the minimum of each number
        // separately, so both may come from different runs. Example: best 500 cycles and 40 ticks,
        // then a run of 450 and 60, gives 450 and 40.
        PlayerProgress.MissionRecord won = PlayerProgress.MissionRecord.of(stars, record.attempts(),
                record.hintsUsed(),
                record.bestTicks() > 0 ? Math.min(record.bestCycles(), cycles) : cycles,
                record.bestTicks() > 0 ? Math.min(record.bestTicks(), ticks) : ticks);
        // New unlocks are appended in the mission's order. One already held keeps its first
        // position.
        Set<ContentReference> unlocked = new LinkedHashSet<>(progress.unlocked());
        unlocked.addAll(mission.unlocks());
        Map<ContentId, PlayerProgress.MissionRecord> missions = new HashMap<>(progress.missions());
        missions.put(mission.id(), won);
        // The session in progress is carried over unchanged.
        return PlayerProgress.of(progress.startingLevel(), unlocked, missions).withSession(progress.session());
    }

    /** What {@code after} unlocked that {@code before} had not, in unlock order. */
    public static List<ContentReference> firstUnlocks(PlayerProgress before, PlayerProgress after) {
        // The result follows the order of after, so it lists the new unlocks in the order they
        // were added.
        return after.unlocked().stream().filter(reference -> !before.unlocked().contains(reference)).toList();
    }

    private static PlayerProgress.MissionRecord counts(PlayerProgress.MissionRecord record, int attempts,
                                                              int hintsUsed) {
        return PlayerProgress.MissionRecord.of(record.stars(), attempts, hintsUsed, record.bestCycles(),
                record.bestTicks());
    }

    private static PlayerProgress update(PlayerProgress progress, ContentId mission,
                                         UnaryOperator<PlayerProgress.MissionRecord> change) {
        Map<ContentId, PlayerProgress.MissionRecord> missions = new HashMap<>(progress.missions());
        // An unplayed mission starts from MissionRecord.none(), so its first compile error gives a
        // record with 1 attempt.
        missions.put(mission, change.apply(progress.of(mission)));
        return PlayerProgress.of(progress.startingLevel(), progress.unlocked(), missions)
                .withSession(progress.session());
    }
}
