/*
 * Builds the story tab's chapter list: each chapter adds a heading label and one full-width button
 * per row, all stacked in one vertical box. A scroll panel holds that box and fills the space
 * above the close button. The model supplies the chapters, the highlighted row id and the
 * end-of-content flag. rowButton and styled turn one row into a button whose text, colour,
 * narration and tooltip follow the row's state. Pressing an available row passes its id to the
 * start consumer and then calls method_25419; other rows ignore presses.
 */
package telretra.editor.progress;

import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_5244;
import net.minecraft.class_5250;

import telretra.common.progression.BoardData;
import telretra.compat.text.Texts;
import telretra.editor.gui.Label;
import telretra.editor.gui.LinearBox;
import telretra.editor.gui.PushButton;
import telretra.editor.gui.ScrollPanel;
import telretra.editor.gui.WrappedText;
import telretra.editor.hub.Hub;
import telretra.editor.hub.HubScreen;
import telretra.editor.hub.HubTab;
import telretra.editor.screen.TelretraStyle;

/**
 * The Story tab: the ordered list of chapters, with completion shown as
 * text. The next chapter is preselected, and starting one hands its id
 * to the caller.
 */
public final class MissionBoardScreen extends HubScreen {

	private static final int MARGIN = 8;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_WIDTH = 90;

	private final MissionBoardModel model;
	/**
	 * Receives the id of the chapter row the player starts; it is called only for rows in the
	 * AVAILABLE state.
	 */
	private final Consumer<String> start;

	public MissionBoardScreen(MissionBoardModel model, Consumer<String> start, Hub hub) {
		super(Texts.translatable("ui.telretra.board.title"), HubTab.STORY, hub);
		this.model = model;
		this.start = start;
	}

	// Rows are added to a ScrollPanel, not to the screen, so more chapters
	// than fit can scroll.
	private static final int ROWS_Y = 28;

	private static final int GAP = 4;
	private static final int SCROLLBAR = 10;

	@Override
	protected void method_25426() {
		addTabBar();
		int buttonsY = this.field_22790 - MARGIN - BUTTON_HEIGHT;
		PushButton close = this.add(PushButton.builder(Texts.translatable("ui.telretra.board.close"), () -> closeScreen())
				.bounds(this.field_22789 - MARGIN - BUTTON_WIDTH, buttonsY, BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());

		// Rows leave room for the scrollbar.
		int contentWidth = this.field_22789 - 2 * MARGIN - SCROLLBAR;
		LinearBox content = LinearBox.vertical().spacing(GAP);
		PushButton nextStep = null;
		// Chapters come in model order, and each heading sits in the same box as its rows, so
		// headings scroll with them.
		for (MissionBoardModel.Chapter chapter : this.model.chapters()) {
			content.add(new Label(0, 0, TelretraStyle.heading(Texts.translatable(chapter.headingKey(), chapter.headingArgs().toArray())), this.field_22793), GAP);
			for (BoardData.Row row : chapter.rows()) {
				PushButton button = content.add(rowButton(row, contentWidth));
				// A row is the next step when its id equals the model's highlighted id; if several
				// rows share that id, the last one built wins.
				if (this.model.highlighted().filter(row.id()::equals).isPresent()) {
					nextStep = button;
				}
			}
		}
		// A closing note when there is nothing further to play.
		if (this.model.endOfContent()) {
			content.add(new WrappedText(0, 0, Texts.translatable("ui.telretra.board.end_of_content"), this.field_22793)
					.setMaxWidth(contentWidth));
		}
		// The height is clamped to at least 1: on a 60px tall screen buttonsY is 32, and 32 - 4 -
		// 28 leaves 0.
		ScrollPanel body = this.add(new ScrollPanel(content, Math.max(1, buttonsY - GAP - ROWS_Y)));
		body.arrange(MARGIN, ROWS_Y);

		bodyPanel(MARGIN - 2, ROWS_Y - 2, this.field_22789 - 2 * MARGIN + 4, buttonsY - GAP - ROWS_Y + 4);

		// With a next-step row, the scroll panel takes initial focus and is asked to prefer that
		// button; otherwise focus starts on the close button.
		if (nextStep != null) {
			body.preferFocus(nextStep);
			setInitialFocus(body);
		} else {
			setInitialFocus(close);
		}
	}

	/**
	 * One chapter's button, full content width. The next-step row is gold
	 * and its narration also says that it is next.
	 */
	private PushButton rowButton(final BoardData.Row row, final int width) {
		// Repeats the caller's highlight test, so text, colour and narration agree with nextStep.
		boolean highlighted = this.model.highlighted().filter(row.id()::equals).isPresent();
		var state = Texts.translatable(MissionBoardModel.narrationKey(row.state()));
		if (highlighted) {
			state.method_10852(class_5244.field_33850).method_10852(Texts.translatable("ui.telretra.board.narration.next"));
		}
		// Availability is captured when the button is built, and the press behaviour keeps that
		// value until the screen is rebuilt.
		boolean available = row.state() == BoardData.State.AVAILABLE;
		return PushButton.builder(styled(row, highlighted), () -> {
					if (available) {
						this.start.accept(row.id());
						method_25419();
					}
				})
				.bounds(0, 0, width, BUTTON_HEIGHT)
				.narrationSuffix(state)
				.tooltip(available ? Texts.translatable("ui.telretra.board.start") : null)
				.build();
	}

	private static class_5250 styled(final BoardData.Row row, final boolean highlighted) {
		class_5250 text = Texts.literal(row.title())
				.method_10852(Texts.literal(" "))
				.method_10852(Texts.translatable("ui.telretra.board.stars", row.starsEarned(), row.starsTotal()));
		// The highlight colour overrides the state colour; otherwise completed and locked rows get
		// their own formatting and available rows keep the default style. The text is the title, a
		// space, then the stars key filled with earned and total.
		return highlighted ? text.method_27692(class_124.field_1054)
				: switch (row.state()) {
				case COMPLETED -> text.method_27692(class_124.field_1060);
				case AVAILABLE -> text;
				case LOCKED -> text.method_27692(class_124.field_1080);
		};
	}
}
