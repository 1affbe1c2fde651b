package telretra.lang.mirror;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * How a project lies in its mirror folder: each file under its own name, UTF-8, written whole
 * (through a temporary file) so an outside editor never reads half a file.
 */
public final class MirrorLayout {

    /** Prefix of the temporary file a write goes through. */
    private static final String TEMPORARY = ".telretra-";

    private MirrorLayout() {}

    /** Writes the files into {@code directory}, creating it; returns the names written. */
    public static Set<String> write(Path directory, Map<String, String> files) throws IOException {
        Files.createDirectories(directory);
        Set<String> written = new TreeSet<>();
        for (Map.Entry<String, String> file : files.entrySet()) {
            // The temporary file lies in the target directory, so the move stays on one file
            // system, as ATOMIC_MOVE needs.
            Path temporary = Files.createTempFile(directory, TEMPORARY, ".tmp");
            try {
                Files.writeString(temporary, file.getValue(), StandardCharsets.UTF_8);
                // If the file system cannot move atomically, this throws rather than copying.
                Files.move(temporary, directory.resolve(file.getKey()),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } finally {
                // After a successful move the temporary file is gone, so this only cleans up after
                // a failed write or move.
                Files.deleteIfExists(temporary);
            }
            // A name is added only once its move succeeded. An exception ends the loop, leaving
            // the earlier files already written.
            written.add(file.getKey());
        }
        return written;
    }

    /** Whether {@code name} is a file the layout keeps for itself: its temporary files. */
    public static boolean isLayoutPath(String name) {
        return name.startsWith(TEMPORARY);
    }
}
