package telretra.common.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import telretra.common.TelretraMod;
import telretra.common.persistence.ProjectData;
import telretra.content.runtime.VmWorkers;

/**
 * The operator-tunable limits, read from {@value #FILE_NAME}.
 *
 * <p>The parsed values are re-validated against their ranges by the record
 * itself, so a constructed config is always legal. An out-of-range or
 * non-numeric value in the file falls back to its default with a warning
 * rather than refusing to start.
 */
public record TelretraConfig(
        long globalBudgetNanos,
        int workerPoolSize,
        int watchdogTicks,
        int consoleLimitBytes,
        String playtestLogPath,
        long playtestLogMaxBytes,
        boolean mirrorEnabled,
        int projectMaxFiles,
        int projectMaxFileChars,
        boolean storyEnabled,
        boolean blocksEnabled) {

    public static final String FILE_NAME = "telretra-server.properties";

    private static final String BUDGET_KEY = "budget.global_millis";
    private static final String WORKERS_KEY = "workers.size";
    private static final String WATCHDOG_KEY = "watchdog.ticks";
    private static final String CONSOLE_KEY = "console.limit_bytes";
    private static final String PLAYTEST_PATH_KEY = "playtest.log.path";
    private static final String PLAYTEST_MAX_KEY = "playtest.log.max_bytes";
    private static final String MIRROR_KEY = "mirror.enabled";
    private static final String PROJECT_FILES_KEY = "project.max_files";
    private static final String PROJECT_CHARS_KEY = "project.max_file_chars";
    private static final String STORY_KEY = "story.enabled";
    private static final String BLOCKS_KEY = "blocks.enabled";

    /** Every Telretra key the file may carry; any other present key is reported. */
    public static final List<String> KEYS = List.of(
            BUDGET_KEY, WORKERS_KEY, WATCHDOG_KEY, CONSOLE_KEY, PLAYTEST_PATH_KEY, PLAYTEST_MAX_KEY, MIRROR_KEY, PROJECT_FILES_KEY, PROJECT_CHARS_KEY, STORY_KEY, BLOCKS_KEY);

    private static final long NANOS_PER_MILLI = 1_000_000L;

    /** The largest accepted budget: one second per tick. */
    private static final long MAX_BUDGET_MILLIS = 1_000L;

    /** The largest accepted pool. */
    private static final int MAX_WORKERS = 64;

    /** The largest accepted watchdog, in ticks. */
    private static final int MAX_WATCHDOG_TICKS = 100_000;

    /** The smallest accepted console limit. */
    private static final int MIN_CONSOLE_LIMIT_BYTES = 1024;

    /** The largest accepted console limit. */
    private static final int MAX_CONSOLE_LIMIT_BYTES = 1 << 20;

    /** The largest accepted playtest-log budget: a terabyte. */
    private static final long MAX_PLAYTEST_LOG_BYTES = 1L << 40;

    /** The smallest accepted file length. */
    private static final int MIN_PROJECT_FILE_CHARS = 1024;

    /**
     * The limits used when no config file exists: no global budget, the default
     * worker count, a 100-tick watchdog, a 64 KiB console, no playtest log, and
     * up to 8 project files of 32767 characters each, story and the blocks view on.
     */
    public static final TelretraConfig DEFAULTS = new TelretraConfig(
            0L, 0, 100, 65536, "", 0L, true,
            8, 32767, true, true);

    private static TelretraConfig current = DEFAULTS;

    /**
     * Validates that every configured value is inside its advertised range,
     * whoever constructs the record.
     */
    public TelretraConfig {
        // The budget is stored in nanoseconds, so its ceiling is the millisecond maximum
        // converted: 1000 ms is 1,000,000,000 ns.
        require(globalBudgetNanos, 0L, MAX_BUDGET_MILLIS * NANOS_PER_MILLI, BUDGET_KEY);
        // Zero is legal here and means use the worker default; see workerPoolSizeOrDefault.
        require(workerPoolSize, 0L, MAX_WORKERS, WORKERS_KEY);
        require(watchdogTicks, 0L, MAX_WATCHDOG_TICKS, WATCHDOG_KEY);
        require(consoleLimitBytes, MIN_CONSOLE_LIMIT_BYTES, MAX_CONSOLE_LIMIT_BYTES, CONSOLE_KEY);
        require(playtestLogMaxBytes, 0L, MAX_PLAYTEST_LOG_BYTES, PLAYTEST_MAX_KEY);
        // The same bounds as in parse, repeated so a hand-built record is held to them too.
        require(projectMaxFiles, 1L, 8L, PROJECT_FILES_KEY);
        require(projectMaxFileChars, MIN_PROJECT_FILE_CHARS, ProjectData.MAX_FILE_CHARS, PROJECT_CHARS_KEY);
    }

    private static void require(long value, long min, long max, String key) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(
                    key + " out of range " + min + ".." + max + ": " + value);
        }
    }

    /** The config in force for the current server run. */
    public static TelretraConfig current() {
        return current;
    }

    /** Installs the config for this run. */
    public static void install(TelretraConfig config) {
        // A plain static field with no synchronization; visibility to other threads rests on how
        // the caller publishes it.
        current = config;
    }

    /**
     * The worker count to start with: the configured {@linkplain #workerPoolSize
     * size}, or the default when the config left it at zero.
     */
    public int workerPoolSizeOrDefault() {
        return workerPoolSize == 0 ? VmWorkers.DEFAULT_SIZE : workerPoolSize;
    }

    /**
     * Reads and parses the config file at {@code file}, falling back to
     * {@link #DEFAULTS} when it is absent or unreadable, and to each value's
     * default where that value is non-numeric or out of range (one warning each).
     */
    public static TelretraConfig load(Path file) {
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(in);
        } catch (NoSuchFileException e) {
            TelretraMod.LOGGER.info("No {}: the default limits apply", file);
            return DEFAULTS;
        } catch (IOException | IllegalArgumentException e) {
            TelretraMod.LOGGER.warn("Cannot read {}: {}; the default limits apply", file, e.getMessage());
            return DEFAULTS;
        }
        return parse(properties, (key, reason) ->
                TelretraMod.LOGGER.warn("{}: {} {}, its default applies", file, key, reason));
    }

    /**
     * Parses the properties, also reporting every key the file carries that is
     * not one of the {@link #KEYS}.
     *
     * @param reporter receives one human-readable reason per rejected key or value
     */
    public static TelretraConfig parse(Properties properties, BiConsumer<String, String> reporter) {
        // Sorted so unrecognized keys warn in the same order every load.
        for (String key : new TreeSet<>(properties.stringPropertyNames())) {
            if (!KEYS.contains(key)) {
                reporter.accept(key, "is not a Telretra key");
            }
        }
        // Every per-key fallback comes from DEFAULTS, so a bad value never yields an illegal
        // record.
        TelretraConfig defaults = DEFAULTS;
        // Range-checked in milliseconds before the multiply, so the product stays within a long
        // and inside the record's nanosecond limit.
        long millis = number(properties, BUDGET_KEY, 0L, MAX_BUDGET_MILLIS, 0L, reporter);
        return new TelretraConfig(
                millis * NANOS_PER_MILLI,
                (int) number(properties, WORKERS_KEY, 0L, MAX_WORKERS, defaults.workerPoolSize(), reporter),
                (int) number(properties, WATCHDOG_KEY, 0L, MAX_WATCHDOG_TICKS, defaults.watchdogTicks(), reporter),
                (int) number(properties, CONSOLE_KEY, MIN_CONSOLE_LIMIT_BYTES, MAX_CONSOLE_LIMIT_BYTES, defaults.consoleLimitBytes(), reporter),
                path(properties, PLAYTEST_PATH_KEY, defaults.playtestLogPath(), reporter),
                number(properties, PLAYTEST_MAX_KEY, 0L, MAX_PLAYTEST_LOG_BYTES, defaults.playtestLogMaxBytes(), reporter),
                flag(properties, MIRROR_KEY, defaults.mirrorEnabled(), reporter),
                (int) number(properties, PROJECT_FILES_KEY, 1L, 8L, defaults.projectMaxFiles(), reporter),
                (int) number(properties, PROJECT_CHARS_KEY, MIN_PROJECT_FILE_CHARS, ProjectData.MAX_FILE_CHARS, defaults.projectMaxFileChars(), reporter),
                flag(properties, STORY_KEY, defaults.storyEnabled(), reporter),
                flag(properties, BLOCKS_KEY, defaults.blocksEnabled(), reporter));
    }

    /** A boolean: absent keeps its default, a non-boolean warns and keeps it too. */
    private static boolean flag(Properties properties, String key, boolean fallback, BiConsumer<String, String> reporter) {
        String raw = properties.getProperty(key);
        if (raw == null) {
            return fallback;
        }
        String value = raw.strip();
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        reporter.accept(key, "is not true or false: " + raw);
        return fallback;
    }

    /** The playtest log's path: absent keeps the default, a non-path warns and keeps it too. */
    private static String path(Properties properties, String key, String fallback, BiConsumer<String, String> reporter) {
        String raw = properties.getProperty(key);
        if (raw == null) {
            return fallback;
        }
        String value = raw.strip();
        try {
            // An empty or root-only path has no file name, so it is rejected along with unparsable
            // ones.
            if (Path.of(value).getFileName() != null) {
                return value;
            }
        } catch (InvalidPathException ignored) {
            // Reported below: a warned default beats a crash at server start.
        }
        // The warning quotes the stripped value, while the number and flag warnings quote the raw
        // one.
        reporter.accept(key, "is not a file path: " + value);
        return fallback;
    }

    /** One value: absent keeps the default, a bad one warns and keeps it too. */
    private static long number(Properties properties, String key, long min, long max, long fallback,
            BiConsumer<String, String> reporter) {
        String raw = properties.getProperty(key);
        if (raw == null) {
            return fallback;
        }
        long value;
        try {
            // Surrounding whitespace is tolerated, but a decimal or a unit suffix is reported as
            // not a number.
            value = Long.parseLong(raw.strip());
        } catch (NumberFormatException e) {
            reporter.accept(key, "is not a number: " + raw);
            return fallback;
        }
        if (value < min || value > max) {
            reporter.accept(key, "is out of range " + min + ".." + max + ": " + raw);
            return fallback;
        }
        return value;
    }
}
