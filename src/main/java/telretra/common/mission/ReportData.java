/*
 * Holds a mission report as immutable records: the outer record nests a head, the run's numbers,
 * star and test rows, hint usage and plain string lists. Its compact constructor and those of the
 * nested rows cut strings and lists through two shared bounded helpers, so oversized input is
 * truncated rather than rejected.
 */
package telretra.common.mission;

import java.util.List;

import org.jspecify.annotations.Nullable;

// The data of a mission report. Every string and list it carries is cut to
// its bound on construction.
public record ReportData(
        long terminal,
        Head head,
        Numbers numbers,
        List<StarRow> stars,
        List<TestRow> tests,
        List<String> antis,
        Hints hints,
        List<String> unlocks,
        String reference,
        @Nullable String codex) {
    public static final long UNKNOWN = -1L;

    public static final String REASON_KEY_PREFIX = "ui.telretra.report.reason.";

    public static final int MAX_ID = 64;
    public static final int MAX_MISSION_ID = 128;
    public static final int MAX_TEXT = 256;
    public static final int MAX_EXPLANATION = 512;
    public static final int MAX_ROWS = 16;
    public static final int MAX_TESTS = 32;
    public static final int MAX_REFERENCE = 32_767;
    public static final int MAX_CODEX = 128;

    /**
     * Lists come back as unmodifiable copies from List.copyOf, which throws NullPointerException
     * on a null list or element; a null string other than codex also fails in bounded.
     */
    public ReportData {
        stars = bounded(stars, MAX_ROWS);
        tests = bounded(tests, MAX_TESTS);
        // Each entry is cut before the list is, so twenty 600-char explanations become sixteen of
        // 512 chars.
        antis = bounded(antis.stream().map(anti -> bounded(anti, MAX_EXPLANATION)).toList(), MAX_ROWS);
        unlocks = bounded(unlocks.stream().map(unlock -> bounded(unlock, MAX_TEXT)).toList(), MAX_ROWS);
        reference = bounded(reference, MAX_REFERENCE);
        // Only codex may be null, and a null is kept instead of cut.
        codex = codex == null ? null : bounded(codex, MAX_CODEX);
    }

    // "ui.telretra.report.reason.<jsonName>": the translation key of a reason.
    public static String reasonKey(String jsonName) {
        return REASON_KEY_PREFIX + jsonName;
    }

    static String bounded(String text, int max) {
        // Counts UTF-16 chars, so "abcdef" with max 4 gives "abcd"; text at or under max is
        // returned as is.
        return text.length() <= max ? text : text.substring(0, max);
    }

    static <T> List<T> bounded(List<T> list, int max) {
        // The subList view is copied, so the result does not track later changes to the caller's
        // list.
        return List.copyOf(list.size() <= max ? list : list.subList(0, max));
    }

    public enum Verdict {
        SUCCESS, FAILURE, MAX_TICKS, RUNNING, EMERGENCY_STOP
    }

    public record Head(String missionId, String title, Verdict verdict, String region) {
        public Head {
            missionId = bounded(missionId, MAX_MISSION_ID);
            title = bounded(title, MAX_TEXT);
            region = bounded(region, MAX_ID);
        }
    }

    public record Numbers(
            long cycles,
            long ticks,
            int sourceLines,
            long memoryPeakBytes,
            long refCycles,
            long refTicks) {
    }

    public record StarRow(String id, String condition, boolean earned) {
        public StarRow {
            id = bounded(id, MAX_ID);
            condition = bounded(condition, MAX_TEXT);
        }
    }

    public record TestRow(String id, boolean hidden, boolean succeeded) {
        public TestRow {
            id = bounded(id, MAX_ID);
        }
    }

    public record Hints(int used, int count, boolean offered) {
    }
}
