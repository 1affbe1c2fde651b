package telretra.content.progression;

import java.util.OptionalInt;

/** Hints are revealed one at a time, in order, once the player has failed. */
public final class HintPolicy {

    private HintPolicy() {
    }

    /** The index of the next hint to reveal, empty when every hint is out. */
    public static OptionalInt next(PlayerProgress.MissionRecord record, int hintCount) {
        // The count of hints used is also the index of the next one. With 3 hints: 0 used gives
        // index 0, and 3 used gives empty.
        return record.hintsUsed() < hintCount ? OptionalInt.of(record.hintsUsed()) : OptionalInt.empty();
    }

    /** Whether a report offers a hint: after an attempt, while one is left. */
    public static boolean offers(PlayerProgress.MissionRecord record, int hintCount) {
        // A player who has not failed yet is offered no hint, even with hints left.
        return record.attempts() >= 1 && next(record, hintCount).isPresent();
    }
}
