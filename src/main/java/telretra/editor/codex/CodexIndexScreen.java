/*
 * Builds the Codex hub tab as a scrolling column with a learned-of-total heading and one button
 * per catalog row, plus close, recipes and library buttons along the bottom. Unlocked rows resolve
 * their id through the follow function and open a CodexScreen whose back action returns to this
 * index; the recipes screen returns here the same way. Locked rows are greyed, disabled and carry
 * a tooltip. The layout is rebuilt from the stored rows on each init.
 */
package telretra.editor.codex;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Function;

import net.minecraft.class_124;
import net.minecraft.class_2561;

import telretra.compat.mc.Mc;
import telretra.compat.text.Texts;
import telretra.content.ContentId;
import telretra.editor.gui.Label;
import telretra.editor.gui.LinearBox;
import telretra.editor.gui.PushButton;
import telretra.editor.gui.ScrollPanel;
import telretra.editor.hub.Hub;
import telretra.editor.hub.HubScreen;
import telretra.editor.hub.HubTab;
import telretra.editor.screen.TelretraStyle;

/// The Codex hub tab: every page in the catalog, unlocked or greyed out with what
/// unlocks it, plus buttons that open the recipes and the library.
public final class CodexIndexScreen extends HubScreen {
	private static final int MARGIN = 8;

	private static final int BUTTON_WIDTH = 90;

	private static final int BUTTON_HEIGHT = 20;

	private static final int ROWS_Y = 28;

	private static final int GAP = 4;

	private final List<CodexIndexModel.Row> rows;

	private final Function<ContentId, Optional<CodexModel>> follow;

	private final Executor worker;

	private final Runnable library;

	/// Creates the index over the catalog's rows, the page resolver, the worker that
	/// opened pages run their examples on, the hub to render the tab bar from, and the
	/// callback that opens the library.
	public CodexIndexScreen(
			List<CodexIndexModel.Row> rows,
			Function<ContentId, Optional<CodexModel>> follow,
			Executor worker,
			Hub hub,
			Runnable library
	) {
		super(Texts.translatable("ui.telretra.codex.title"), HubTab.CODEX, hub);
		// Copied, so later changes to the caller's list do not reach the index.
		this.rows = List.copyOf(rows);
		this.follow = follow;
		this.worker = worker;
		this.library = library;
	}

	@Override
	protected void method_25426() {
		addTabBar();
		// Top of the bottom button strip; a 240-high screen gives 240 - 8 - 20 = 212.
		int bottom = this.field_22790 - MARGIN - BUTTON_HEIGHT;
		PushButton close = this.add(PushButton.builder(Texts.translatable("ui.telretra.hub.close"), this::closeScreen)
				.bounds(this.field_22789 - MARGIN - BUTTON_WIDTH, bottom, BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
		this.add(PushButton.builder(Texts.translatable("ui.telretra.codex.recipes"), () -> Mc.setScreen(
						this.field_22787,
						new RecipesScreen(this.hub(), () -> Mc.setScreen(this.field_22787, this))
				))
				.bounds(MARGIN, bottom, BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
		this.add(PushButton.builder(Texts.translatable(LibraryScreen.OPEN_KEY), this.library)
				.bounds(MARGIN + BUTTON_WIDTH + GAP, bottom, BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
		boolean anyUnlocked = false;
		// Leaves room for the scrollbar; a 320-wide screen gives 320 - 16 - 10 = 294.
		int rowWidth = this.field_22789 - MARGIN * 2 - CodexScreen.SCROLLBAR;
		LinearBox list = LinearBox.vertical().spacing(GAP);
		// The about row is left out of the heading's counts, though the loop below still lists it.
		List<CodexIndexModel.Row> entries = this.rows.stream()
				.filter(row -> !row.id().equals(CodexIndexModel.ABOUT_ID))
				.toList();
		list.add(new Label(0, 0, TelretraStyle.heading(Texts.translatable(
				"ui.telretra.codex.count",
				entries.stream().filter(CodexIndexModel.Row::unlocked).count(),
				entries.size()
		)), this.field_22793));
		for (CodexIndexModel.Row row : this.rows) {
			class_2561 name = Texts.literal(row.title());
			PushButton entry = list.add(PushButton.builder(
							row.unlocked()
									? name
									: name.method_27661().method_27692(class_124.field_1080),
							() -> this.open(row.id()))
					.bounds(0, 0, rowWidth, BUTTON_HEIGHT)
					.tooltip(row.unlocked() ? null : locked(row))
					.build());
			// Inactive, so a locked row cannot be pressed even though it is built with an open
			// action.
			entry.setActive(row.unlocked());
			anyUnlocked |= row.unlocked();
		}
		// Viewport height, floored at 1 for very short windows; with bottom 212 it is 212 - 4 - 28
		// = 180.
		ScrollPanel body = new ScrollPanel(list, Math.max(
				1,
				bottom - GAP - ROWS_Y
		));
		body.setMinWidth(rowWidth);
		body.arrange(MARGIN, ROWS_Y);
		// The frame reaches 2 pixels past the scroll area on every side.
		this.bodyPanel(MARGIN - 2, ROWS_Y - 2, this.field_22789 - MARGIN * 2 + 4, bottom - GAP - ROWS_Y + 4);
		this.add(body);
		// With no unlocked row every row button is inactive, so focus starts on close.
		if (!anyUnlocked) {
			this.setInitialFocus(close);
		}
	}

	/// The locked-row tooltip, naming what unlocks the page when that is known.
	private static class_2561 locked(CodexIndexModel.Row row) {
		String lockedBy = row.lockedBy();
		return lockedBy == null
				? Texts.translatable("ui.telretra.codex.locked", row.title())
				: Texts.translatable("ui.telretra.codex.locked_by", row.title(), lockedBy);
	}

	private void open(ContentId id) {
		// An id the resolver cannot find gives an empty result, and the press does nothing.
		this.follow.apply(id).ifPresent(page -> Mc.setScreen(
				this.field_22787,
				new CodexScreen(page, () -> Mc.setScreen(this.field_22787, this), this.follow, this.worker)
		));
	}
}
