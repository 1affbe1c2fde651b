package telretra.content.progression;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.model.ContentReference;
import telretra.content.world.BlockPos;

/**
 * What one player has achieved in the missions.
 *
 * @param startingLevel the level the player chose to start at
 * @param unlocked what missions have opened up, in the order it was unlocked
 * @param missions a record per mission played
 * @param session the mission the player was in when last saved, or null
 */
public record PlayerProgress(
        String startingLevel,
        Set<ContentReference> unlocked,
        Map<ContentId, MissionRecord> missions,
        @Nullable Session session) {

    public PlayerProgress {
        // The LinkedHashSet copy keeps unlock order, which firstUnlocks relies on. The wrapper
        // makes the set read-only.
        unlocked = Collections.unmodifiableSet(new LinkedHashSet<>(unlocked));
        // Map.copyOf rejects null keys and values and keeps no order.
        missions = Map.copyOf(missions);
    }

    /** A new player's progress. */
    public static PlayerProgress empty() {
        // A new player starts at "novice" with nothing unlocked and no session.
        return of("novice", Set.of(), Map.of());
    }

    public static PlayerProgress of(String startingLevel, Set<ContentReference> unlocked,
                                    Map<ContentId, MissionRecord> missions) {
        return new PlayerProgress(startingLevel, unlocked, missions, null);
    }

    public PlayerProgress withSession(@Nullable Session session) {
        // Everything but the session is kept as is.
        return new PlayerProgress(startingLevel, unlocked, missions, session);
    }

    /** The record of {@code mission}, {@link MissionRecord#none()} when never played. */
    public MissionRecord of(ContentId mission) {
        // Reading an unplayed mission adds nothing to the map.
        return missions.getOrDefault(mission, MissionRecord.none());
    }

    /** Whether {@code mission} has been won: only a success sets the best numbers. */
    public boolean completed(ContentId mission) {
        // ProgressionService.apply keeps the best ticks of a success at 1 or more, so 0 always
        // means not yet won.
        return of(mission).bestTicks() > 0;
    }

    /**
     * One mission's record.
     *
     * @param stars the stars earned
     * @param attempts the failed runs and compiles
     * @param bestCycles the fewest cycles of a success, 0 before one
     * @param bestTicks the fewest ticks of a success, 0 before one
     */
    public record MissionRecord(Set<String> stars, int attempts, int hintsUsed, long bestCycles, long bestTicks) {

        /**
         * One shared record stands for every unplayed mission.
         */
        private static final MissionRecord NONE = new MissionRecord(Set.of(), 0, 0, 0, 0);

        public MissionRecord {
            // Set.copyOf keeps no order and rejects null stars.
            stars = Set.copyOf(stars);
        }

        public static MissionRecord of(Set<String> stars, int attempts, int hintsUsed, long bestCycles,
                                       long bestTicks) {
            return new MissionRecord(stars, attempts, hintsUsed, bestCycles, bestTicks);
        }

        /** The record of a mission never played. */
        public static MissionRecord none() {
            return NONE;
        }
    }

    /** A mission in progress: which, where its arena stands and when it started. */
    public record Session(ContentId mission, BlockPos origin, long startTick) {
    }
}
