package telretra.content.model;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntUnaryOperator;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.i18n.MessageKey;

/**
 * A piece of code for the library, taught by Code Scrolls.
 *
 * @param codeFile the code, under the content root
 * @param model the kit the code needs, or null for any
 */
public record Snippet(
        ContentId id,
        MessageKey title,
        MessageKey text,
        String codeFile,
        @Nullable ContentId model,
        Rarity rarity) {

    public Snippet {
        // A snippet with no rarity is common.
        rarity = Objects.requireNonNullElse(rarity, Rarity.COMMON);
    }

    /** How often a scroll teaches the snippet; starters are known from the start. */
    public enum Rarity {
        /**
         * STARTER has weight 0, so pick never offers it. COMMON is three times as likely as RARE.
         */
        STARTER(0),
        COMMON(3),
        RARE(1);

        /** The snippet's share in a scroll's pick. */
        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }
    }

    /**
     * Picks a snippet to teach among those not known yet, weighted by rarity; empty when every
     * snippet is known.
     *
     * @param random gives a number from 0 to its argument, exclusive
     */
    public static Optional<Snippet> pick(Collection<Snippet> snippets, Set<String> knownIds, IntUnaryOperator random) {
        // Sorted by id so the same random number picks the same snippet whatever the map order.
        List<Snippet> candidates = snippets.stream()
                .filter(snippet -> snippet.rarity().weight > 0 && !knownIds.contains(snippet.id().toString()))
                .sorted((a, b) -> a.id().compareTo(b.id()))
                .toList();
        int total = candidates.stream().mapToInt(snippet -> snippet.rarity().weight).sum();
        // This covers no snippets, all known, and only starters left.
        if (total == 0) {
            return Optional.empty();
        }
        // The roll falls in 0 to total-1. Each weight takes a slice of that range: with one common
        // and one rare snippet, total is 4, rolls 0 to 2 pick the common one and 3 picks the rare.
        int roll = random.applyAsInt(total);
        for (Snippet candidate : candidates) {
            roll -= candidate.rarity().weight;
            if (roll < 0) {
                return Optional.of(candidate);
            }
        }
        // This is reached only when random returns total or more, which makes the last candidate
        // the one picked.
        return Optional.of(candidates.getLast());
    }
}
