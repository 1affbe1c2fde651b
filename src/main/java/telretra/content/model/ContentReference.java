package telretra.content.model;

import java.util.Locale;

import telretra.content.ContentId;

/**
 * A pointer from one piece of content to another, written {@code kind:namespace:path}, such as
 * {@code codex:telretra:loops}: what a mission unlocks, what a quest grants.
 */
public record ContentReference(Kind kind, ContentId target) {

    /** What a reference points at. */
    public enum Kind {
        MISSION,
        SKILL,
        CODEX,
        RECIPE;

        /** The text form before the target, such as {@code codex}. */
        public String prefix() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** A reference to a skill tree node. */
    public static ContentReference skill(ContentId node) {
        return new ContentReference(Kind.SKILL, node);
    }

    /**
     * Reads {@code kind:namespace:path}.
     *
     * @throws IllegalArgumentException when the kind is unknown or the target is not a content id
     */
    public static ContentReference parse(String text) {
        // With no colon, colon is -1: the whole text is the prefix, and substring(0) hands the
        // whole text to ContentId.parse.
        int colon = text.indexOf(':');
        String prefix = colon < 0 ? text : text.substring(0, colon);
        for (Kind kind : Kind.values()) {
            if (kind.prefix().equals(prefix)) {
                // Only the first colon splits, so "codex:telretra:loops" gives kind CODEX and
                // target "telretra:loops".
                return new ContentReference(kind, ContentId.parse(text.substring(colon + 1)));
            }
        }
        throw new IllegalArgumentException("Unknown content reference: \"" + text + "\"");
    }

    /** The text form {@code kind:namespace:path}, which {@link #parse} reads back. */
    @Override
    public String toString() {
        return kind.prefix() + ":" + target;
    }
}
