package telretra.common.mirror;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

import telretra.common.config.TelretraConfig;
import telretra.common.terminal.ProgramCompiler;
import telretra.common.terminal.TextImport;
import telretra.lang.mirror.MirrorLayout;

/// A project's folder on disk as the computer's mirror of it.
///
/// Writing goes through {@link MirrorLayout}. This class keeps what it last
/// synced for each name, which is what tells a change made on disk apart
/// from the echo of its own push: a changed file is moved aside before it
/// would be overwritten, and a file the project no longer has is kept as a
/// tombstone rather than deleted.
public final class MirrorFolder {

    /// The largest file this mirror will read in, in bytes.
    public static final int MAX_BYTES = 131068;

    /// Lang keys for what the mirror reports.
    public static final String SYMLINK_KEY = "ui.telretra.mirror.refused.symlink";
    public static final String TOO_LARGE_KEY = "ui.telretra.mirror.refused.too_large";
    public static final String NOT_UTF8_KEY = "ui.telretra.mirror.refused.not_utf8";
    public static final String TOO_MANY_KEY = "ui.telretra.mirror.refused.too_many";
    public static final String CONFLICT_KEY = "ui.telretra.mirror.conflict";
    public static final String IMPORTED_KEY = "ui.telretra.mirror.imported";
    public static final String EXTRA_KEY = "ui.telretra.mirror.extra";
    public static final String SKIPPED_KEY = "ui.telretra.mirror.skipped";

    /// What a conflicting file becomes beside the original. Numbered, never
    /// overwritten.
    private static final String BACKUP_SUFFIX = ".bak";

    /// What a file the project no longer has becomes: kept beside the
    /// others rather than deleted.
    private static final String TOMBSTONE_SUFFIX = ".deleted";

    /// What a push did on disk, for the terminal to say.
    public record Pushed(
            /// The names it wrote.
            Set<String> written,
            /// What it moved aside because the file on disk had changed
            /// since the last sync: name to the backup's file name.
            Map<String, String> backedUp,
            /// What was synced before but is no longer in the project:
            /// name to the tombstone's file name.
            Map<String, String> tombstoned) {

        public Pushed {
            written = Collections.unmodifiableSet(new TreeSet<>(written));
            backedUp = Collections.unmodifiableMap(new TreeMap<>(backedUp));
            tombstoned = Collections.unmodifiableMap(new TreeMap<>(tombstoned));
        }
    }

    /// What reconciling against the disk did.
    public record Reconciled(
            /// What was read in and taken: name to the text it wins with.
            Map<String, String> imported,
            /// What it moved aside, as for {@link #push}.
            Map<String, String> backedUp,
            /// Valid files present on disk that the project does not have.
            Set<String> extra) {

        public Reconciled {
            imported = Collections.unmodifiableMap(new TreeMap<>(imported));
            backedUp = Collections.unmodifiableMap(new TreeMap<>(backedUp));
            extra = Collections.unmodifiableSet(new TreeSet<>(extra));
        }
    }

    /// What reading one file found.
    public sealed interface Pulled permits Text, Refused, Absent, Echo, Unreadable {}

    /// Text to import — already decoded and small enough.
    public record Text(String text) implements Pulled {}

    /// Present but not importable, as the lang key `key`. A symlink or any
    /// other file that is not a regular one is reported this way too.
    public record Refused(String key) implements Pulled {}

    /// No file by that name.
    public record Absent() implements Pulled {}

    /// The file still holds exactly what this mirror last synced.
    public record Echo() implements Pulled {}

    /// Present but unreadable, with the cause. The cause is
    /// developer-facing, not a lang key.
    public record Unreadable(String reason) implements Pulled {}

    /**
     * Names are resolved against this directory as given; `pull` and `push` do not check them
     * against `ProgramCompiler.isValidPath`.
     */
    private final Path directory;

    /// The text this mirror last synced, by name: what tells a change on
    /// disk from the echo of its own push.
    private final Map<String, String> synced = new HashMap<>();
    /// The project it was last synced against.
    private @Nullable Object owner;

    public MirrorFolder(Path directory) {
        this.directory = directory;
    }

    public Path directory() {
        return directory;
    }

    /// Binds the mirror to `owner`, forgetting what it synced for
    /// another one.
    public void adopt(Object owner) {
        // Compared by identity, so an equal but distinct owner still clears the marks.
        if (this.owner != owner) {
            synced.clear();
            this.owner = owner;
        }
    }

    /// Syncs the project's files into its folder. A file still carrying
    /// what was last synced is overwritten in place; one that changed on
    /// disk is moved aside first and reported by the name it took. Files
    /// synced before but no longer in the project become tombstones.
    public Pushed push(Map<String, String> files) throws IOException {
        Map<String, String> backedUp = new TreeMap<>();
        // Sorted copy, so backups are made in name order whatever map the caller passed.
        for (var e : new TreeMap<>(files).entrySet()) {
            String name = e.getKey();
            // A backed-up file is gone from disk, so it will not also be tombstoned or compared
            // against again.
            boolean backup = switch (pull(name)) {
                // Text that differs from what the project holds is the
                // player's and moves aside.
                case Text(String text) -> !text.equals(folded(e.getValue()));
                // A symlink is left alone; a file too large or not UTF-8
                // moves aside.
                case Refused(String key) -> !key.equals(SYMLINK_KEY);
                // Overwriting an unreadable file could lose its contents,
                // so the push fails instead.
                case Unreadable(String cause) ->
                    throw new IOException(name + ": " + cause);
                // Nothing to keep.
                case Absent __ -> false;
                // What this mirror wrote itself.
                case Echo __ -> false;
            };
            if (backup) {
                // Numbered from 1, never overwriting an existing backup.
                Path dest = free(name, BACKUP_SUFFIX, 1);
                // Moved before the write below, so the player's text is never overwritten in
                // place.
                Files.move(directory.resolve(name), dest);
                backedUp.put(name, String.valueOf(dest.getFileName()));
            }
        }
        // Files synced before but gone from the project are kept as
        // tombstones rather than left behind.
        Map<String, String> tombstoned = new TreeMap<>();
        // Iterates a copy because `tombstone` removes from `synced`.
        for (String name : new TreeSet<>(synced.keySet())) {
            // The synced mark is dropped even when nothing was on disk to move, so a missing file
            // is not tombstoned again on the next push.
            if (!files.containsKey(name)) {
                tombstone(name).ifPresent(was -> tombstoned.put(name, was));
            }
        }
        // Marks are recorded only after the write succeeds; if it throws, old marks stay and the
        // next pull will not mistake the new text for an echo.
        Set<String> written = MirrorLayout.write(directory, files);
        // Stored folded so the next pull compares equal to what it reads back.
        files.forEach((name, text) -> synced.put(name, folded(text)));
        return new Pushed(written, backedUp, tombstoned);
    }

    /// Moves the regular file `name` aside as a numbered `.bak` and forgets
    /// its synced mark. Returns the backup's file name, or empty if there
    /// was no valid regular file to move.
    public Optional<String> backup(String name) throws IOException {
        Path path = directory.resolve(name);
        if (!ProgramCompiler.isValidPath(name)
                || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            return Optional.empty();
        }
        // Numbered from 1, never overwriting an existing backup.
        Path backup = free(name, BACKUP_SUFFIX, 1);
        Files.move(path, backup);
        // Forgotten only after a successful move, so a failed move leaves the mark in place.
        synced.remove(name);
        return Optional.of(String.valueOf(backup.getFileName()));
    }

    /// Forgets the synced mark of `name` and moves its regular file aside
    /// as a tombstone. Returns the tombstone's file name, or empty if there
    /// was no valid regular file to move.
    public Optional<String> tombstone(String name) throws IOException {
        Path path = directory.resolve(name);
        // Forgotten before the checks, so even a name with no file loses its mark.
        synced.remove(name);
        if (!ProgramCompiler.isValidPath(name)
                || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            return Optional.empty();
        }
        // From 0: the first tombstone is unnumbered, later ones numbered.
        Path grave = free(name, TOMBSTONE_SUFFIX, 0);
        Files.move(path, grave);
        return Optional.of(String.valueOf(grave.getFileName()));
    }

    /// The first of `name.<n><suffix>` not on disk, counting from `from`;
    /// `n == 0` stands for the unnumbered `name<suffix>`.
    private Path free(String name, String suffix, int from) {
        // Unbounded; it ends only once a free name is found on disk.
        for (int n = from;; n++) {
            // For `main.c` with `.bak` from 1: `main.c.1.bak`, `main.c.2.bak` and so on.
            Path candidate = directory.resolve(n == 0 ? name + suffix : name + "." + n + suffix);
            // A dangling symlink counts as taken, so it is never moved over.
            if (Files.notExists(candidate, LinkOption.NOFOLLOW_LINKS)) {
                return candidate;
            }
        }
    }

    /// Brings the folder in line with the world's files. For a project
    /// still on its template, a `main.c` on disk that differs from the
    /// world's is imported and wins. Valid files on disk that the project
    /// does not have are reported as extra.
    public Reconciled reconcile(Map<String, String> world, boolean templateOnly) throws IOException {
        SortedMap<String, String> files = new TreeMap<>(world);
        Map<String, String> imported = new TreeMap<>();
        if (templateOnly
                && pull("main.c") instanceof Text(String source)
                && !source.equals(folded(world.getOrDefault("main.c", "")))) {
            imported.put("main.c", source);
            // The imported text becomes the push's value, so the push sees no conflict and
            // overwrites nothing.
            files.put("main.c", source);
        }

        // Pushing the merged map also tombstones synced names absent from the world.
        Pushed pushed = push(files);

        // Reported only; nothing on disk is touched for these.
        Set<String> extra = new TreeSet<>();
        // Lists only the top level; names in subfolders are never reported as extra.
        try (Stream<Path> listed = Files.list(directory)) {
            for (Path child : (Iterable<Path>) listed::iterator) {
                String name = String.valueOf(child.getFileName());
                if (Files.isRegularFile(child, LinkOption.NOFOLLOW_LINKS)
                        && ProgramCompiler.isValidPath(name)
                        && !files.containsKey(name)) {
                    extra.add(name);
                }
            }
        }

        // Tombstones from the push are not reported here.
        return new Reconciled(imported, pushed.backedUp(), extra);
    }

    /// `text` normalised the way a read from disk would be, so that it
    /// compares equal to what is read back.
    private static String folded(String text) {
        // If normalising refuses the text, it is kept as is, so such a file would never compare
        // equal and could be backed up on every push.
        return TextImport.normalise(text) instanceof TextImport.Text t ? t.text() : text;
    }

    /// Reads one file, declining to read through anything odd: a symlink
    /// or other non-regular file is refused rather than followed.
    public Pulled pull(String name) {
        Path path = directory.resolve(name);
        BasicFileAttributes attrs;
        try {
            // Attributes of the link itself, so a symlink to a regular file is not reported as
            // regular.
            attrs = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (NoSuchFileException e) {
            return new Absent();
        } catch (IOException e) {
            return new Unreadable(String.valueOf(e.getMessage()));
        }
        if (!attrs.isRegularFile()) {
            // Every non-regular file, directories included, is reported under the symlink key.
            return new Refused(SYMLINK_KEY);
        }
        if (attrs.size() > MAX_BYTES) {
            return new Refused(TOO_LARGE_KEY);
        }

        // Bounded again, because the file can grow between the attribute
        // read and this one; one byte over the limit is enough to refuse.
        byte[] read;
        // Opening with `NOFOLLOW_LINKS` guards against the file being swapped for a link after the
        // check.
        try (SeekableByteChannel channel = Files.newByteChannel(path, StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS)) {
            // One spare byte: filling it proves the file now exceeds `MAX_BYTES`.
            var buffer = ByteBuffer.allocate(MAX_BYTES + 1);
            // Loops because a channel may read fewer bytes than asked; stops at end of file or a
            // full buffer.
            while (buffer.hasRemaining() && channel.read(buffer) >= 0) {}
            if (buffer.position() > MAX_BYTES) {
                return new Refused(TOO_LARGE_KEY);
            }
            read = Arrays.copyOf(buffer.array(), buffer.position());
        } catch (NoSuchFileException e) {
            // The file can vanish between the two reads.
            return new Absent();
        } catch (IOException e) {
            return new Unreadable(String.valueOf(e.getMessage()));
        }

        return switch (TextImport.decode(read)) {
            case TextImport.Text(String text) ->
                // A char budget from the config, on top of the byte limit.
                text.length() > TelretraConfig.current().projectMaxFileChars()
                        ? new Refused(TOO_LARGE_KEY)
                        : text.equals(synced.get(name)) ? new Echo() : new Text(text);
            case TextImport.Refused r ->
                new Refused(r.key().equals("import.too_large") ? TOO_LARGE_KEY : NOT_UTF8_KEY);
        };
    }

    /// Records what the folder was just reconciled against, so a poll
    /// brings back nothing until the disk says more than the terminal
    /// already knows.
    public void markSynced(String name, String text) {
        // Stored exactly as given, unlike `push`, which folds first; callers pass text already in
        // read-back form.
        synced.put(name, text);
    }

    /// What the terminal was last caught up to.
    public Optional<String> synced(String name) {
        return Optional.ofNullable(synced.get(name));
    }
}
