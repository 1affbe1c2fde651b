package telretra.common.content;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import telretra.content.ContentId;
import telretra.content.model.ContentReference;
import telretra.content.model.Mission;
import telretra.content.progression.PlayerProgress;

/**
 * The missions in course order (act, chapter, then after the missions that unlock them, then id)
 * and which of them a player may start: those won, those another mission has unlocked and those
 * no mission unlocks at all.
 */
public final class MissionOrder {

    private final List<Mission> missions;
    private final Set<ContentId> unlockable;

    private MissionOrder(List<Mission> missions) {
        this.missions = missions;
        // Every mission named in some mission's unlocks. Only these need unlocking before they
        // become available.
        this.unlockable = missions.stream()
                .flatMap(mission -> mission.unlocks().stream())
                .filter(reference -> reference.kind() == ContentReference.Kind.MISSION)
                .map(ContentReference::target)
                .collect(Collectors.toSet());
    }

    public static MissionOrder of(Collection<Mission> missions) {
        // The depth of a mission in the unlock chain; a cycle stops growing after one pass per mission.
        Map<ContentId, Integer> depth = new HashMap<>();
        // One pass per mission lets the longest chain reach its full depth whatever the iteration
        // order. For A unlocks B unlocks C, visited in the order C, B, A, pass one gives B 1 and C
        // 1, and pass two raises C to 2.
        for (int pass = 0; pass < missions.size(); pass++) {
            for (Mission mission : missions) {
                // A mission nothing unlocks has depth 0, so whatever it unlocks gets depth 1.
                int next = depth.getOrDefault(mission.id(), 0) + 1;
                // When several missions unlock the same one, Math::max keeps the deepest chain.
                mission.unlocks().stream()
                        .filter(reference -> reference.kind() == ContentReference.Kind.MISSION)
                        .forEach(reference -> depth.merge(reference.target(), next, Math::max));
            }
        }
        // Comparing ids last makes the order fully determined for missions with equal act, chapter
        // and depth.
        return new MissionOrder(missions.stream()
                .sorted(Comparator.comparingInt(Mission::act).thenComparingInt(Mission::chapter)
                        .thenComparing(mission -> depth.getOrDefault(mission.id(), 0))
                        .thenComparing(Mission::id))
                .toList());
    }

    public List<Mission> missions() {
        return missions;
    }

    /** Whether the player may start {@code mission}. */
    public boolean available(PlayerProgress progress, Mission mission) {
        // Completion is checked first, so a won mission stays startable whatever its unlock state.
        return progress.completed(mission.id())
                || !unlockable.contains(mission.id())
                || progress.unlocked().contains(new ContentReference(ContentReference.Kind.MISSION, mission.id()));
    }
}
