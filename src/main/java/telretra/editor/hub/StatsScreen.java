package telretra.editor.hub;

import java.util.List;

import net.minecraft.class_2561;

import telretra.compat.canvas.Canvas;
import telretra.compat.text.Texts;
import telretra.editor.gui.Label;
import telretra.editor.gui.PushButton;
import telretra.editor.screen.ProfileKeys;
import telretra.editor.screen.TelretraStyle;

/**
 * The Stats tab: the player's progress numbers and launch targets for the
 * levels.
 */
public final class StatsScreen extends HubScreen {

	private static final int MARGIN = 8;
	static final int BUTTON_WIDTH = 90;
	static final int BUTTON_HEIGHT = 20;
	/** Width of one level button. */
	private static final int LEVEL_WIDTH = 196;
	private static final int LEVEL_COLUMNS = 2;
	private static final int GAP = 4;
	/** Row pitch of the progress lines. */
	private static final int LINE = 12;
	/** First body row, below the tab bar. */
	private static final int TOP = 28;
	/** Y of the first progress line. */
	private static final int LINES_Y = 32;
	/** Y of the level heading. */
	private static final int LEVEL_Y = 96;
	/** Progress bar length, placed after the longest line. */
	private static final int BAR_LENGTH = 60;
	private static final int BAR_GAP = 8;

	private final StatsModel model;
	/** Computed once per layout. */
	private int barX;

	public StatsScreen(StatsModel model, Hub hub) {
		super(Texts.translatable(HubTab.STATS.titleKey()), HubTab.STATS, hub);
		this.model = model;
	}

	/**
	 * The column count for the level launcher at a given width. Two columns
	 * fit from 412px on.
	 */
	public static int levelColumns(final int screenWidth) {
		// Needs 8 + 196*2 + 4*1 + 8 = 412px for two columns; anything narrower, including zero or
		// negative widths, falls back to one column.
		return MARGIN + LEVEL_WIDTH * LEVEL_COLUMNS + GAP * (LEVEL_COLUMNS - 1) + MARGIN <= screenWidth ? LEVEL_COLUMNS : 1;
	}

	@Override
	protected void method_25426() {
		addTabBar();
		// The close button sits on the bottom row; the body panel and level grid must stay above
		// buttonsY.
		int buttonsY = this.field_22790 - MARGIN - BUTTON_HEIGHT;
		this.add(PushButton.builder(Texts.translatable("ui.telretra.hub.close"), () -> closeScreen())
				.bounds(this.field_22789 - MARGIN - BUTTON_WIDTH, buttonsY, BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
		// The panel frame is drawn 2px outside the margin on each side, hence the -2 offsets and
		// +4 sizes.
		bodyPanel(MARGIN - 2, TOP - 2, this.field_22789 - 2 * MARGIN + 4, buttonsY - GAP - TOP + 4);

		// The progress bars start after the longest line.
		List<StatsModel.Line> lines = this.model.lines();
		// Stays 0 when the model has no lines, so barX becomes MARGIN + BAR_GAP.
		int longest = 0;
		for (int i = 0; i < lines.size(); i++) {
			StatsModel.Line line = lines.get(i);
			class_2561 text = Texts.translatable(line.key(), line.done(), line.total());
			longest = Math.max(longest, this.field_22793.method_27525(text));
			this.add(new Label(MARGIN, LINES_Y + i * LINE, text, this.field_22793));
		}
		// Example: a longest line of 150px gives barX = 8 + 150 + 8 = 166, and draw() uses this
		// value until the next layout.
		this.barX = MARGIN + longest + BAR_GAP;

		class_2561 heading = Texts.translatable("ui.telretra.hub.stats.level");
		this.add(new Label(MARGIN, LEVEL_Y, heading, this.field_22793));
		// Buttons fill row by row: with two columns, index 3 lands in column 1, row 1.
		int columns = levelColumns(this.field_22789);
		for (int i = 0; i < ProfileKeys.LEVELS.size(); i++) {
			String level = ProfileKeys.LEVELS.get(i);
			class_2561 name = Texts.translatable(ProfileKeys.levelKey(level));
			// Only the "novice" level is enabled; every other level is shown disabled with a
			// coming-soon tooltip.
			boolean playable = level.equals("novice");
			int column = i % columns;
			int row = i / columns;
			PushButton button = this.add(PushButton.builder(
					playable ? Texts.translatable("ui.telretra.hub.stats.current", name) : name,
					() -> {
					})
					.bounds(MARGIN + column * (LEVEL_WIDTH + GAP), LEVEL_Y + 12 + row * (BUTTON_HEIGHT + GAP),
							LEVEL_WIDTH, BUTTON_HEIGHT)
					.tooltip(playable ? null : Texts.translatable("ui.telretra.profile.coming"))
					.build());
			button.setActive(playable);
			if (playable) {
				// Focus goes to the enabled level button; if several were enabled, the last one
				// set would win.
				setInitialFocus(button);
			}
		}
	}

	@Override
	protected void draw(final Canvas canvas, final int mouseX, final int mouseY, final float partialTick) {
		super.draw(canvas, mouseX, mouseY, partialTick);
		// Bars are skipped entirely when they would run past the right margin, rather than being
		// clipped.
		if (this.barX + BAR_LENGTH > this.field_22789 - MARGIN) {
			return;
		}
		List<StatsModel.Line> lines = this.model.lines();
		for (int i = 0; i < lines.size(); i++) {
			StatsModel.Line line = lines.get(i);
			// The +1 offsets each bar one pixel down within its text row.
			TelretraStyle.bar(canvas, this.barX, LINES_Y + i * LINE + 1, BAR_LENGTH, line.done(), line.total());
		}
	}
}
