package telretra.editor.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.function.BiFunction;

import telretra.common.mission.ReportData;

/**
 * Pure view model of the end screen shown by [ReportScreen].
 */
public final class ReportModel {

	public enum Emphasis { NORMAL, EARNED, MISSED }

	public record Line(String key, List<Object> args, Emphasis emphasis) {

		public Line {
			args = List.copyOf(args);
		}
	}

	public static final String PREFIX = "ui.telretra.report.";
	public static final String TITLE_KEY = PREFIX + "title";
	public static final String RETRY_KEY = PREFIX + "retry";
	public static final String HINT_KEY = PREFIX + "hint";
	public static final String PROCEED_KEY = PREFIX + "proceed";
	public static final String CODEX_KEY = PREFIX + "codex";
	public static final String SHOW_REFERENCE_KEY = PREFIX + "show_reference";
	public static final String HIDE_REFERENCE_KEY = PREFIX + "hide_reference";
	public static final String OFFER_KEY = "ui.telretra.hint.offer";

	/** The whole outcome as one sentence for the narrator, composed from the same lines the screen renders. */
	public static final String NARRATION_KEY = PREFIX + "narration";

	/** Numeric star conditions that get the run's own number. */
	private static final String CYCLES_CONDITION = "cycles";
	private static final String LINES_CONDITION = "source_lines";

	/** Feature clauses: the missing feature is named. */
	private static final String USES_CONDITION = "uses:";
	private static final String CALLS_CONDITION = "calls:";

	private final ReportData data;
	private final List<Line> lines;

	private ReportModel(final ReportData data) {
		this.data = data;
		this.lines = build(data);
	}

	public static ReportModel of(final ReportData data) {
		return new ReportModel(data);
	}

	public String headingKey() {
		// The heading key ends in the verdict's lower-case name, and an emergency stop outside the
		// area gets the "_place" suffix.
		final String verdict = data.head().verdict().name().toLowerCase(Locale.ROOT);
		// An emergency stop outside the area has its own heading.
		return PREFIX + "heading." + verdict + (placedOutside() ? "_place" : "");
	}

	public List<Object> headingArgs() {
		// Only an emergency stop inside a named region passes the region as a second argument;
		// every other heading gets the title alone.
		return data.head().verdict() == ReportData.Verdict.EMERGENCY_STOP && !placedOutside()
				? List.of(data.head().title(), data.head().region())
				: List.of(data.head().title());
	}

	private boolean placedOutside() {
		return data.head().verdict() == ReportData.Verdict.EMERGENCY_STOP && "area".equals(data.head().region());
	}

	public List<Line> lines() {
		return lines;
	}

	/**
	 * The outcome as one spoken sentence, in the reading order of the panel: heading first, then the
	 * facts, each line rendered through {@code render} and given a closing period when the translation
	 * omits one.
	 */
	public String narration(final BiFunction<String, List<Object>, String> render) {
		final var said = new StringJoiner(" ");
		final List<String> parts = new ArrayList<>();
		parts.add(render.apply(headingKey(), headingArgs()));
		lines.forEach(line -> parts.add(render.apply(line.key(), line.args())));
		for (final String part : parts) {
			final String text = part.strip();
			// A part that is blank after rendering is dropped rather than spoken as a lone period.
			if (!text.isEmpty()) {
				// A part ending in ".", "!", "?" or ":" is kept as it is; any other gets a period,
				// so joined parts read as separate sentences.
				said.add(".!?:".indexOf(text.charAt(text.length() - 1)) < 0 ? text + "." : text);
			}
		}
		return said.toString();
	}

	/** The reference is shown only after a success. */
	public boolean referenceShown() {
		return data.head().verdict() == ReportData.Verdict.SUCCESS;
	}

	public boolean hintAvailable() {
		// False once every hint is used, and also when the count is zero.
		return data.hints().used() < data.hints().count();
	}

	/** The reference source on a success, else empty. */
	public String referenceSource() {
		return referenceShown() ? data.reference() : "";
	}

	public long terminal() {
		return data.terminal();
	}

	private static boolean isFeature(final String condition) {
		// A space in the condition marks a compound clause, which gets no feature line.
		return (condition.startsWith(USES_CONDITION) || condition.startsWith(CALLS_CONDITION))
				&& !condition.contains(" ");
	}

	private static List<Line> build(final ReportData data) {
		final List<Line> lines = new ArrayList<>();
		final ReportData.Numbers numbers = data.numbers();
		for (final ReportData.StarRow star : data.stars()) {
			if (star.earned()) {
				lines.add(new Line(PREFIX + "star.earned", List.of(star.id(), star.condition()), Emphasis.EARNED));
				continue;
			}
			lines.add(new Line(PREFIX + "star.missed", List.of(star.id(), star.condition()), Emphasis.MISSED));
			// Known numeric conditions add the run's own number; other conditions show only the missed line.
			if (star.condition().startsWith(CYCLES_CONDITION)) {
				lines.add(new Line(PREFIX + "star.actual.cycles", List.of(numbers.cycles()), Emphasis.MISSED));
			} else if (star.condition().startsWith(LINES_CONDITION)) {
				lines.add(new Line(PREFIX + "star.actual.lines", List.of(numbers.sourceLines()), Emphasis.MISSED));
			} else if (isFeature(star.condition())) {
				// A feature clause has no count: the missing feature is named instead.
				final String feature = star.condition().substring(star.condition().indexOf(':') + 1);
				lines.add(new Line(PREFIX + "star.actual.feature", List.of(feature), Emphasis.MISSED));
			}
		}
		// Own cycles and ticks, then the reference on a success (or a note when it is unknown), then the
		// memory peak.
		lines.add(new Line(PREFIX + "numbers", List.of(numbers.cycles(), numbers.ticks()), Emphasis.NORMAL));
		if (data.head().verdict() == ReportData.Verdict.SUCCESS) {
			// A reference cycle count of -1 means the reference cycles are unknown.
			lines.add(numbers.refCycles() == -1L
					? new Line(PREFIX + "reference.unknown", List.of(), Emphasis.NORMAL)
					: new Line(PREFIX + "reference", List.of(numbers.refCycles(), numbers.refTicks()), Emphasis.NORMAL));
		}
		// Zero means no memory peak was measured.
		lines.add(numbers.memoryPeakBytes() == 0L
				? new Line(PREFIX + "memory", List.of(), Emphasis.NORMAL)
				: new Line(PREFIX + "memory.peak", List.of(numbers.memoryPeakBytes()), Emphasis.NORMAL));
		if (!data.tests().isEmpty()) {
			// Hidden cases are shown only as a passed count, never by id.
			lines.add(new Line(PREFIX + "tests", List.of(), Emphasis.NORMAL));
			int hidden = 0;
			int hiddenPassed = 0;
			for (final ReportData.TestRow test : data.tests()) {
				if (test.hidden()) {
					hidden++;
					// Hidden tests only add to the two counters, so their ids never reach a line.
					hiddenPassed += test.succeeded() ? 1 : 0;
					continue;
				}
				lines.add(new Line(PREFIX + (test.succeeded() ? "test.passed" : "test.failed"),
						List.of(test.id()), test.succeeded() ? Emphasis.EARNED : Emphasis.MISSED));
			}
			if (hidden > 0) {
				lines.add(new Line(PREFIX + "test.hidden", List.of(hiddenPassed, hidden), Emphasis.NORMAL));
			}
		}
		for (final String anti : data.antis()) {
			// Reason keys become their own line; other non-empty entries go through the anti line.
			if (anti.startsWith(PREFIX + "reason.")) {
				lines.add(new Line(anti, List.of(), Emphasis.NORMAL));
			} else if (!anti.isEmpty()) {
				lines.add(new Line(PREFIX + "anti", List.of(anti), Emphasis.NORMAL));
			}
		}
		// The hint count and, once an offer has been made, the offer line. Without hints there is nothing
		// to say.
		if (data.hints().count() > 0) {
			lines.add(new Line(PREFIX + "hints", List.of(data.hints().used(), data.hints().count()), Emphasis.NORMAL));
			if (data.hints().offered()) {
				lines.add(new Line(OFFER_KEY, List.of(), Emphasis.NORMAL));
			}
		}
		// Unlocks are listed only on a success.
		if (data.head().verdict() == ReportData.Verdict.SUCCESS) {
			for (final String unlock : data.unlocks()) {
				lines.add(new Line(PREFIX + "unlock", List.of(unlock), Emphasis.EARNED));
			}
		}
		// The returned list cannot be modified.
		return List.copyOf(lines);
	}
}
