package telretra.content;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * The id of a piece of content, {@code namespace:path}, shaped like a Minecraft identifier so it
 * can be handed to the game as is. Ordered by namespace, then path.
 */
public record ContentId(String namespace, String path) implements Comparable<ContentId> {
    /**
     * Neither part may be empty, and only the path may hold '/'.
     */
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");
    private static final Comparator<ContentId> ORDER =
            Comparator.comparing(ContentId::namespace).thenComparing(ContentId::path);

    /**
     * @throws IllegalArgumentException when either part is not a valid identifier part
     */
    public ContentId {
        // Checked on every construction, parse included, so no ContentId holds an invalid part.
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            throw new IllegalArgumentException("Invalid content id: \"" + namespace + ":" + path + "\"");
        }
    }

    /**
     * Reads {@code namespace:path}; the namespace is required.
     *
     * @throws IllegalArgumentException when the text has no {@code :} or a part is invalid
     */
    public static ContentId parse(String text) {
        // Splits at the first colon: "a:b:c" leaves the path "b:c", which the path pattern
        // rejects.
        int colon = text.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Content id without a namespace: \"" + text + "\"");
        }
        return new ContentId(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override
    public int compareTo(ContentId other) {
        // Plain String order on each part, so "a:z" comes before "b:a".
        return ORDER.compare(this, other);
    }

    /** The text form {@code namespace:path}, which {@link #parse} reads back. */
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
