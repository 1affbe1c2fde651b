package telretra.lang.mirror;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

import org.jspecify.annotations.Nullable;

/**
 * Where a project's mirror folder lies: safe, deterministic folder names for worlds, missions and
 * terminals, and the checks that keep a folder under its root.
 */
public final class MirrorPaths {

    /** Joins the parts of a slug; no identifier or number holds it. */
    private static final char SEPARATOR = '~';

    private MirrorPaths() {}

    /** A folder name for a world: letters, digits, space, {@code _ . -}; others become {@code _}. */
    public static String sanitize(String worldName) {
        // Stripped first, then replaced. Example: " My/World: 1 " gives "My_World_ 1".
        String name = worldName.strip().replaceAll("[^A-Za-z0-9 _.-]", "_");
        // A leading dot would hide the folder, and "." or ".." would leave it.
        name = name.startsWith(".") ? "_" + name.substring(1) : name;
        // An empty or all-blank name would give no folder name.
        return name.isEmpty() ? "world" : name;
    }

    /** {@code root} with the segments appended, normalised; refuses a result outside the root. */
    public static Path resolveInside(Path root, String... segments) {
        // The base is made absolute and normalised, so it compares with the normalised result
        // element by element.
        Path base = root.toAbsolutePath().normalize();
        Path path = base;
        for (String segment : segments) {
            path = path.resolve(segment);
        }
        path = path.normalize();
        // Path.startsWith compares whole name elements, so /r2 is not inside /r. The root itself
        // is refused too. Example: root /r with "a", "../../x" gives /x and throws.
        if (path.equals(base) || !path.startsWith(base)) {
            throw new IllegalArgumentException("Not inside " + base + ": " + path);
        }
        return path;
    }

    /** The first symbolic link on the way from {@code root} down to {@code directory}, or null. */
    public static @Nullable Path linkedComponent(Path root, Path directory) {
        Path base = root.toAbsolutePath().normalize();
        Path path = base;
        // Only components below the root are checked; the root itself is never tested.
        for (Path name : base.relativize(directory.toAbsolutePath().normalize())) {
            path = path.resolve(name);
            if (Files.isSymbolicLink(path)) {
                return path;
            }
        }
        return null;
    }

    /** The folder name of a mission: {@code namespace~path}, each {@code /} of the path a {@code ~}. */
    public static String missionSlug(String namespace, String path) {
        StringJoiner slug = new StringJoiner(String.valueOf(SEPARATOR));
        slug.add(part(namespace));
        // The limit -1 keeps empty pieces, so "a//b" gives three parts and "a/" a trailing empty
        // one. Example: ("ns", "quests/first") gives "ns~quests~first".
        for (String piece : path.split("/", -1)) {
            slug.add(part(piece));
        }
        return slug.toString();
    }

    /** The folder name of a terminal: its dimension's slug, then {@code ~x~y~z}. */
    public static String terminalSlug(String dimNamespace, String dimPath, int x, int y, int z) {
        // Example: ("ns", "dim", 10, -64, 3) gives "ns~dim~10~-64~3". A minus sign is kept as
        // written.
        return missionSlug(dimNamespace, dimPath) + SEPARATOR + x + SEPARATOR + y + SEPARATOR + z;
    }

    /** Identifier characters kept; any other as {@code %} and four hex digits, so slugs stay distinct. */
    private static String part(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Upper case is escaped too, e.g. 'A' as %0041. '~' becomes %007e and '%' becomes
            // %0025, so a part never holds the separator and escapes cannot be forged.
            if (c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-') {
                out.append(c);
            } else {
                // Each char is one UTF-16 unit, at most ffff, so four digits always suffice. A
                // supplementary character becomes two escapes.
                out.append('%').append(String.format("%04x", (int) c));
            }
        }
        return out.toString();
    }
}
