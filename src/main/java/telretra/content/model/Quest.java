package telretra.content.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.world.Region;
import telretra.i18n.MessageKey;

/**
 * A task outside missions, done on an event or at the end of a free run, rewarded with items.
 *
 * @param order the quest's place in lists
 * @param requires the quests that must be done first
 * @param event the event that completes the quest, or null for a run quest
 * @param subject what the event must be about (the installed item), or null for anything
 * @param reward items given on completion, in order
 * @param codex codex entries granted on completion
 * @param icon the item shown for the quest, or null for the first reward
 * @param tutorial whether the quest belongs to the first steps
 * @param run what a free run must achieve, or null
 */
public record Quest(
        ContentId id,
        int order,
        MessageKey title,
        MessageKey text,
        MessageKey hint,
        List<ContentId> requires,
        @Nullable Event event,
        @Nullable ContentId subject,
        boolean tutorial,
        Map<ContentId, Integer> reward,
        List<ContentReference> codex,
        @Nullable ContentId icon,
        @Nullable Run run) {

    public Quest {
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(text, "text");
        Objects.requireNonNull(hint, "hint");
        requires = List.copyOf(Objects.requireNonNullElse(requires, List.of()));
        // A LinkedHashMap copy keeps the authored reward order, which Map.copyOf would not, so
        // "the first reward" stays the same each load. Unlike Map.copyOf, this copy also lets null
        // keys or values through.
        reward = Collections.unmodifiableMap(
                new LinkedHashMap<>(Objects.requireNonNullElse(reward, Map.of())));
        codex = List.copyOf(Objects.requireNonNullElse(codex, List.of()));
        // A quest may have both an event and a run, but not neither.
        if (event == null && run == null) {
            throw new IllegalArgumentException("a quest needs an event or a run");
        }
    }

    /** What happens in the world that quests wait for. */
    public enum Event {
        PLACE_MINER,
        COPY_CODE,
        LEARN_CODE,
        READ_CODEX,
        INSTALL
    }

    /**
     * A free run's goal, in coordinates local to where the run starts: x to the right of the
     * automaton, z ahead of it.
     *
     * @param model the kit the automaton must carry
     * @param arena where the run must stay
     * @param inventory what the automaton is loaded with
     * @param gain items (or target groups) the run must gain
     * @param changed how many blocks of the arena the run must clear
     */
    public record Run(ContentId model, Region arena, Map<ContentId, Integer> inventory,
                      Map<ContentId, Integer> gain, int changed) {
        public Run {
            Objects.requireNonNull(model, "model");
            Objects.requireNonNull(arena, "arena");
            inventory = Map.copyOf(Objects.requireNonNullElse(inventory, Map.of()));
            gain = Map.copyOf(Objects.requireNonNullElse(gain, Map.of()));
        }
    }

    /**
     * The quests not done yet whose known requirements are all done, in the given order;
     * a requirement naming no quest of {@code all} is ignored.
     */
    public static List<Quest> available(List<Quest> all, Set<String> doneIds) {
        // Ids are compared as strings, so the done set must hold ContentId.toString forms.
        Set<String> known = all.stream().map(quest -> quest.id().toString()).collect(Collectors.toSet());
        return all.stream()
                .filter(quest -> !doneIds.contains(quest.id().toString()))
                .filter(quest -> done(quest.requires(), known, doneIds))
                .toList();
    }

    private static boolean done(Collection<ContentId> requires, Set<String> known, Set<String> doneIds) {
        // A requirement passes when it is done or names no known quest. With requires [a, x], a
        // done and x absent from all, the quest is available.
        return requires.stream().map(ContentId::toString)
                .allMatch(id -> !known.contains(id) || doneIds.contains(id));
    }

    /** Whether the quest completes on {@code event} about {@code subject}. */
    public boolean waitsFor(Event event, @Nullable ContentId subject) {
        // A null subject on the quest matches any subject, null included. Otherwise a null event
        // subject never matches.
        return this.event == event && (this.subject == null || this.subject.equals(subject));
    }
}
