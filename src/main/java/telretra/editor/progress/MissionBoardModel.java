package telretra.editor.progress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

import telretra.common.progression.BoardData;

/**
 * Data translation for the mission board: rows grouped into chapters, the next
 * step highlighted, and the end of content only once everything is done.
 */
public final class MissionBoardModel {
	public static final String TITLE_KEY = "ui.telretra.board.title";
	public static final String CHAPTER_KEY = "ui.telretra.board.chapter";
	public static final String EXAMINATION_KEY = "ui.telretra.board.examination";
	public static final String STARS_KEY = "ui.telretra.board.stars";
	public static final String START_KEY = "ui.telretra.board.start";
	public static final String END_OF_CONTENT_KEY = "ui.telretra.board.end_of_content";
	public static final String CLOSE_KEY = "ui.telretra.board.close";
	public static final String NEXT_NARRATION_KEY = "ui.telretra.board.narration.next";

	private static final String NARRATION = "ui.telretra.board.narration.";

	private final List<Chapter> chapters;
	private final @Nullable String highlighted;
	private final boolean endOfContent;

	private MissionBoardModel(final List<Chapter> chapters, final @Nullable String highlighted, final boolean endOfContent) {
		this.chapters = chapters;
		this.highlighted = highlighted;
		this.endOfContent = endOfContent;
	}

	/**
	 * @param data the server's board data
	 * @return the screen's content
	 */
	public static MissionBoardModel of(final BoardData data) {
		final List<Chapter> chapters = new ArrayList<>();
		List<BoardData.Row> current = new ArrayList<>();
		boolean allCompleted = true;

		// Rows arrive in board order; a chapter ends whenever act or chapter changes from the
		// current group's first row. Rows of one chapter that are not adjacent form separate
		// Chapter entries.
		for (final BoardData.Row row : data.rows()) {
			if (!current.isEmpty() && (current.getFirst().act() != row.act() || current.getFirst().chapter() != row.chapter())) {
				chapters.add(chapter(current));
				current = new ArrayList<>();
			}
			current.add(row);
			allCompleted &= row.state() == BoardData.State.COMPLETED;
		}
		// Flushes the last group; with no rows at all, nothing is added and the board has no
		// chapters.
		if (!current.isEmpty()) {
			chapters.add(chapter(current));
		}

		// An empty next id means no highlighted step.
		final String highlighted = data.next().isEmpty() ? null : data.next();
		// End of content needs at least one row, no next step and every row completed; an empty
		// board would otherwise count as all done.
		return new MissionBoardModel(List.copyOf(chapters), highlighted, !data.rows().isEmpty() && highlighted == null && allCompleted);
	}

	public List<Chapter> chapters() {
		return this.chapters;
	}

	public Optional<String> highlighted() {
		return Optional.ofNullable(this.highlighted);
	}

	public boolean endOfContent() {
		return this.endOfContent;
	}

	/**
	 * Narration names the state instead of conveying it by colour alone:
	 * {@code ui.telretra.board.narration.<state>}.
	 *
	 * @param state a row's state
	 * @return a translation key
	 */
	public static String narrationKey(final BoardData.State state) {
		// For example, COMPLETED becomes ui.telretra.board.narration.completed; Locale.ROOT keeps the
		// lower-casing independent of the player's locale.
		return NARRATION + state.name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Callers pass a non-empty group, so getFirst cannot fail here.
	 */
	private static Chapter chapter(final List<BoardData.Row> rows) {
		return new Chapter(rows.getFirst().act(), rows.getFirst().chapter(), List.copyOf(rows));
	}

	/**
	 * One chapter's rows, with the heading the screen draws above them.
	 */
	public record Chapter(int act, int chapter, List<BoardData.Row> rows) {
		/**
		 * @return {@code true} when every row is an examination
		 */
		public boolean examination() {
			// An empty chapter never reaches here, since groups are only built from at least one
			// row.
			return this.rows.stream().allMatch(BoardData.Row::examination);
		}

		/**
		 * @return the heading's translation key, by stage
		 */
		public String headingKey() {
			return examination() ? EXAMINATION_KEY : CHAPTER_KEY;
		}

		/**
		 * @return the heading's arguments, by stage
		 */
		public List<Integer> headingArgs() {
			// Examination headings take only the act; chapter headings take act then chapter,
			// matching each key's arguments.
			return examination() ? List.of(this.act) : List.of(this.act, this.chapter);
		}
	}
}
