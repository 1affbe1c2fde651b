package telretra.content.objective;

import java.util.Map;
import java.util.Set;

import telretra.content.ContentId;

/** Reads targets: a block or item id stands for itself, a target group of the pack for its members. */
public final class TargetResolver {

    private final Map<ContentId, Set<ContentId>> groups;

    private TargetResolver(Map<ContentId, Set<ContentId>> groups) {
        // A group matches only its own listed members. A group naming another group's id does not
        // take in that group's members.
        this.groups = Map.copyOf(groups);
    }

    /** The resolver over the pack's target groups. */
    public static TargetResolver fromPack(Map<ContentId, Set<ContentId>> groups) {
        return new TargetResolver(groups);
    }

    /** Whether {@code id} is {@code target} or one of its group. */
    public boolean matches(ContentId target, ContentId id) {
        // An id that is not a group matches only itself.
        return target.equals(id) || groups.getOrDefault(target, Set.of()).contains(id);
    }

    /** How many of {@code counts} match {@code target}. */
    public int count(ContentId target, Map<ContentId, Integer> counts) {
        // Counts of every matching id are summed: a group whose two members hold 3 and 4 gives 7.
        return counts.entrySet().stream()
                .filter(entry -> matches(target, entry.getKey()))
                .mapToInt(Map.Entry::getValue)
                .sum();
    }
}
