package telretra.content;

import java.util.Comparator;

/**
 * One finding reported by content validation. The {@code pointer} locates the problem within
 * {@code file}; empty means the problem belongs to the file as a whole.
 */
public record ContentProblem(String file, String pointer, ProblemSeverity severity, String message) {
    /**
     * The canonical order: file, pointer, severity with errors first, then message. The
     * message tie-breaker makes the order total.
     */
    public static final Comparator<ContentProblem> ORDER =
            Comparator.comparing(ContentProblem::file)
                    .thenComparing(ContentProblem::pointer)
                    .thenComparing(ContentProblem::severity, Comparator.reverseOrder())
                    .thenComparing(ContentProblem::message);

    /**
     * The pointer is empty when the problem concerns the whole file.
     */
    public static ContentProblem error(String file, String pointer, String message) {
        return new ContentProblem(file, pointer, ProblemSeverity.ERROR, message);
    }

    public static ContentProblem warning(String file, String pointer, String message) {
        return new ContentProblem(file, pointer, ProblemSeverity.WARNING, message);
    }

    public static ContentProblem note(String file, String pointer, String message) {
        return new ContentProblem(file, pointer, ProblemSeverity.NOTE, message);
    }

    /** Whether this finding rejects its file. */
    public boolean isError() {
        return severity.rejects();
    }
}
