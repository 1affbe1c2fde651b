package telretra.content.model;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.i18n.MessageKey;

/**
 * A coding mission: where it is played, with which automaton, what it asks for and what it
 * opens up.
 *
 * @param languageProfile the language profile the program compiles against
 * @param hints the hints, revealed one by one
 * @param unlocks what a success opens up
 */
public record Mission(
        ContentId id,
        int act,
        int chapter,
        Type type,
        MessageKey title,
        ContentId languageProfile,
        ArenaRef arena,
        List<Bot> bots,
        List<Objective> objectives,
        List<Variant> variants,
        Constraints constraints,
        List<Star> stars,
        List<MessageKey> hints,
        List<ContentReference> unlocks,
        Tests tests) {

    /**
     * Title, language profile and arena are required. Type defaults to LESSON, and every list is
     * copied unmodifiable, with null read as empty.
     */
    public Mission {
        type = Objects.requireNonNullElse(type, Type.LESSON);
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(languageProfile, "language_profile");
        Objects.requireNonNull(arena, "arena");
        bots = List.copyOf(Objects.requireNonNullElse(bots, List.of()));
        // This is checked after the copy, so a missing bots list and an empty one both fail.
        if (bots.isEmpty()) {
            throw new IllegalArgumentException("a mission needs a bot");
        }
        objectives = List.copyOf(Objects.requireNonNullElse(objectives, List.of()));
        variants = List.copyOf(Objects.requireNonNullElse(variants, List.of()));
        // A maxTicks of 0 makes Constraints fall back to DEFAULT_MAX_TICKS.
        constraints = Objects.requireNonNullElse(constraints, new Constraints(0, null, null));
        stars = List.copyOf(Objects.requireNonNullElse(stars, List.of()));
        hints = List.copyOf(Objects.requireNonNullElse(hints, List.of()));
        unlocks = List.copyOf(Objects.requireNonNullElse(unlocks, List.of()));
        // No reference, cycles and ticks 0 (meaning unknown), and no anti-solutions.
        tests = Objects.requireNonNullElse(tests, new Tests(null, 0, 0, null));
    }

    /** The arena a variant is played in: its own, else the mission's. */
    public ContentId arenaOf(Variant variant) {
        // A variant's own arena wins. Only a null one falls back to the mission's.
        return variant.arena() != null ? variant.arena() : arena.id();
    }

    public enum Type {
        LESSON,
        EXAMINATION
    }

    /** The mission's arena and whether a retry rebuilds it. */
    public record ArenaRef(ContentId id, boolean resetOnRetry) {
        public ArenaRef {
            Objects.requireNonNull(id, "id");
        }
    }

    /**
     * The automaton the player programs.
     *
     * @param type the automaton definition
     * @param spawn the arena spawn point
     * @param start the starter program under the content root, or null
     */
    public record Bot(ContentId type, String spawn, @Nullable String start, Map<ContentId, Integer> inventory) {
        public Bot {
            Objects.requireNonNull(type, "type");
            // A bot that names no spawn point uses the arena spawn called "start".
            spawn = Objects.requireNonNullElse(spawn, "start");
            inventory = Map.copyOf(Objects.requireNonNullElse(inventory, Map.of()));
        }
    }

    /**
     * One set of inputs the program is judged on; hidden ones are replayed after a success.
     *
     * @param expectedOutput what the console must show for an output objective, or null
     * @param arena the arena to play it in, or null for the mission's
     */
    public record Variant(String id, boolean hidden, List<String> stdin, @Nullable String expectedOutput,
                          @Nullable ContentId arena) {

        /** The variant of a mission that declares none. */
        public static final Variant DEFAULT = new Variant("default", false, List.of(), null, null);

        public Variant {
            Objects.requireNonNull(id, "id");
            stdin = List.copyOf(Objects.requireNonNullElse(stdin, List.of()));
        }
    }

    /**
     * The run's limits.
     *
     * @param forbiddenRegions regions the automaton must not enter
     * @param protectedRegions regions whose blocks must not change
     */
    public record Constraints(long maxTicks, List<String> forbiddenRegions, List<String> protectedRegions) {

        /** The tick limit of a mission that sets none. */
        public static final long DEFAULT_MAX_TICKS = 6000;

        public Constraints {
            // Zero or negative limits both mean the default of 6000 ticks.
            maxTicks = maxTicks > 0 ? maxTicks : DEFAULT_MAX_TICKS;
            forbiddenRegions = List.copyOf(Objects.requireNonNullElse(forbiddenRegions, List.of()));
            protectedRegions = List.copyOf(Objects.requireNonNullElse(protectedRegions, List.of()));
        }
    }

    /** An optional goal, earned on a success that meets its condition. */
    public record Star(String id, Condition condition) {
        public Star {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(condition, "condition");
        }
    }

    /**
     * A star condition: {@code cycles|ticks|source_lines <= N}, or {@code uses:<feature>} for a
     * language construct the program must use.
     *
     * @param measure {@code cycles}, {@code ticks}, {@code source_lines} or {@code uses:<feature>}
     * @param limit the highest value allowed; unused by a feature clause
     */
    public record Condition(String measure, long limit) {

        private static final List<String> NUMBERS = List.of("cycles", "ticks", "source_lines");

        /** @throws IllegalArgumentException when {@code text} is no condition */
        public static Condition parse(String text) {
            String trimmed = text.strip();
            // "uses:" needs a feature after it and no spaces. "uses:" alone or "uses: loops" falls
            // through to the <= form and is rejected there.
            if (trimmed.startsWith("uses:") && trimmed.length() > 5 && !trimmed.contains(" ")) {
                return new Condition(trimmed, 0);
            }
            // Spaces around <= are optional, so "ticks<=40" and "ticks <= 40" both give ("ticks",
            // 40). A second <= or a missing limit changes the part count and is rejected.
            String[] parts = trimmed.split("\\s*<=\\s*");
            if (parts.length == 2 && NUMBERS.contains(parts[0])) {
                try {
                    // A limit that is not a long falls through to the same exception as an unknown
                    // measure.
                    return new Condition(parts[0], Long.parseLong(parts[1]));
                } catch (NumberFormatException e) {
                    // reported below
                }
            }
            throw new IllegalArgumentException("Unknown star condition: \"" + text + "\"");
        }

        /** The text form, which {@link #parse} reads back. */
        public String format() {
            // A feature clause prints as its measure alone. Numeric clauses print with spaces, for
            // example "cycles <= 120".
            return measure.startsWith("uses:") ? measure : measure + " <= " + limit;
        }
    }

    /**
     * The mission's reference solution and the wrong solutions it is built to catch.
     *
     * @param reference the reference program under the content root, or null
     * @param referenceCycles the reference's cycles, 0 when unknown
     * @param referenceTicks the reference's ticks, 0 when unknown
     */
    public record Tests(@Nullable String reference, long referenceCycles, long referenceTicks,
                        List<AntiSolution> anti) {
        public Tests {
            anti = List.copyOf(Objects.requireNonNullElse(anti, List.of()));
        }
    }

    /** A wrong solution the variants catch, shown in every report. */
    public record AntiSolution(Reason reason, @Nullable MessageKey explanation) {
        public AntiSolution {
            Objects.requireNonNull(reason, "reason");
        }

        public enum Reason {
            HARDCODED_OUTPUT,
            IGNORES_INPUT;

            public String jsonName() {
                return name().toLowerCase(Locale.ROOT);
            }
        }
    }
}
