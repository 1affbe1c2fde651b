/*
 * Holds a project's files as a sorted name-to-text map, checked in the compact constructor, and
 * persists it under telretra_files with its own version key. Building through of, parse or codec
 * decoding all reaches that constructor. A rule violation therefore throws
 * IllegalArgumentException from of, and becomes a DataResult error from parse and from decoding.
 */
package telretra.common.persistence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import telretra.common.terminal.ProgramCompiler;

/**
 * Los ficheros de un proyecto, de nombre a texto: como maximo 8, con nombre valido y hasta
 * {@link #MAX_FILE_CHARS} caracteres cada uno. Se guardan bajo `telretra_files`, con la version en
 * `telretra_schema_version`.
 */
public record ProjectData(SortedMap<String, String> files) {

    public static final int SCHEMA_VERSION = 1;

    /** Tope de caracteres por fichero. */
    public static final int MAX_FILE_CHARS = 32767;

    /**
     * Any string-to-string map decodes here; the file count, names and lengths are checked only
     * once flatXmap hands the map to ProjectData.of.
     */
    private static final Codec<Map<String, String>> FILES = Codec.unboundedMap(Codec.STRING, Codec.STRING);

    /**
     * Uses its own version key, telretra_schema_version, not the shared default key.
     */
    public static final MapCodec<ProjectData> MAP_CODEC = Versioned.of("telretra_schema_version", SCHEMA_VERSION,
            List.of(),
            FILES.fieldOf("telretra_files").flatXmap(
                    files -> {
                        // Catching the constructor's exception makes a stored project with 9 files
                        // or an invalid name a decode error rather than a crash. Encoding always
                        // succeeds, because every existing instance already passed the checks.
                        try {
                            return com.mojang.serialization.DataResult.success(ProjectData.of(files));
                        } catch (IllegalArgumentException error) {
                            return com.mojang.serialization.DataResult.error(
                                    () -> String.valueOf(error.getMessage()));
                        }
                    },
                    project -> com.mojang.serialization.DataResult.success(project.files())));

    public static final Codec<ProjectData> CODEC = MAP_CODEC.codec();

    public ProjectData {
        // Counted on the incoming map: 8 entries pass and 9 are rejected.
        if (files.size() > 8) {
            throw new IllegalArgumentException(files.size() + " files, at most 8");
        }
        for (var file : files.entrySet()) {
            // ProgramCompiler.isValidPath decides each name; the first failing key, in map
            // iteration order, is the one reported.
            if (!ProgramCompiler.isValidPath(file.getKey())) {
                throw new IllegalArgumentException("Invalid file name '" + file.getKey() + "'");
            }
            // length() counts UTF-16 chars, so a 32767-char text passes and a 32768-char text
            // fails.
            if (file.getValue().length() > MAX_FILE_CHARS) {
                throw new IllegalArgumentException(file.getKey() + " has " + file.getValue().length()
                        + " chars, at most " + MAX_FILE_CHARS);
            }
        }
        // The checked entries are copied into a new TreeMap and wrapped unmodifiable. Later
        // changes to the caller's map therefore do not reach the record, and files() iterates in
        // String natural order.
        files = Collections.unmodifiableSortedMap(new TreeMap<>(files));
    }

    public static ProjectData of(Map<String, String> files) {
        // Wraps the arbitrary Map in a TreeMap because the record component is a SortedMap; the
        // constructor then copies it once more.
        return new ProjectData(new TreeMap<>(files));
    }

    /**
     * Same validation as of, but failures come back as DataResult errors, matching the codec's
     * decode path.
     */
    public static com.mojang.serialization.DataResult<ProjectData> parse(Map<String, String> files) {
        try {
            return com.mojang.serialization.DataResult.success(of(files));
        } catch (IllegalArgumentException error) {
            return DataResult.error(() -> String.valueOf(error.getMessage()));
        }
    }

    /**
     * No files, so every check passes trivially.
     */
    public static ProjectData empty() {
        return of(Map.of());
    }
}
