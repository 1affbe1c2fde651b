package telretra.content;

import java.util.List;
import java.util.Locale;

/**
 * Renders {@link ContentProblem}s as one-line diagnostics: the severity and message on the
 * left, the file and pointer flushed to the right of the target width. A line is never
 * truncated; an overrun keeps a minimum gap instead.
 */
public final class ContentProblemRenderer {
    /** Smallest accepted width. */
    private static final int MIN_WIDTH = 40;
    /** Default line width for {@link #ContentProblemRenderer()}. */
    private static final int DEFAULT_WIDTH = 100;
    /** Minimum gap kept between the message and the location. */
    private static final int MIN_GAP = 2;

    /** Target line width, in characters. */
    private final int width;

    /** A renderer targeting lines of the given width. */
    public ContentProblemRenderer(int width) {
        if (width < MIN_WIDTH) {
            throw new IllegalArgumentException("Width must be at least " + MIN_WIDTH + ", got " + width);
        }
        this.width = width;
    }

    /** A renderer at the default {@value DEFAULT_WIDTH}-character width. */
    public ContentProblemRenderer() {
        this(DEFAULT_WIDTH);
    }

    /** One problem as a newline-terminated diagnostic. */
    public String render(ContentProblem problem) {
        String head = "[" + problem.severity().name().toUpperCase(Locale.ROOT) + "] " + problem.message();
        // The "#" separator appears only when there is a pointer.
        String location = problem.file() + (problem.pointer().isEmpty() ? "" : "#" + problem.pointer());
        // This is reached only when both the file and the pointer are empty.
        if (location.isEmpty()) {
            return head + "\n";
        }
        // For example, width 100 with a 30-character head and a 20-character location gives a gap
        // of 50; an overlong head still keeps a gap of 2.
        int gap = Math.max(MIN_GAP, width - head.length() - location.length());
        return head + " ".repeat(gap) + location + "\n";
    }

    /** Every problem, rendered in order and concatenated. */
    public String renderAll(List<ContentProblem> problems) {
        // The list order is kept as given; sort by ContentProblem.ORDER first for the canonical
        // order.
        StringBuilder out = new StringBuilder();
        for (ContentProblem problem : problems) {
            out.append(render(problem));
        }
        return out.toString();
    }
}
