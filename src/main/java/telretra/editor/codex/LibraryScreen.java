package telretra.editor.codex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5244;

import org.jspecify.annotations.Nullable;

import telretra.compat.mc.Mc;
import telretra.compat.text.Texts;
import telretra.content.ContentId;
import telretra.content.model.AutomatonDefinition;
import telretra.content.model.Snippet;
import telretra.content.pack.ContentPack;
import telretra.editor.gui.LinearBox;
import telretra.editor.gui.PushButton;
import telretra.editor.gui.ScrollPanel;
import telretra.editor.gui.WrappedText;
import telretra.editor.hub.Hub;
import telretra.editor.hub.HubScreen;
import telretra.editor.hub.HubTab;
import telretra.editor.screen.TelretraStyle;
import telretra.i18n.MessageKey;

/// The code library: every snippet as a row that opens to its description and code with
/// a copy button; snippets the player has not learned yet show as locked rows.
public final class LibraryScreen extends HubScreen {
	public static final String TITLE_KEY = "ui.telretra.library.title";

	/// The button opening the library.
	public static final String OPEN_KEY = "ui.telretra.library.open";

	/// The learned-of-total line.
	public static final String COUNT_KEY = "ui.telretra.library.count";

	/// The hint under the learned-of-total line.
	public static final String HINT_KEY = "ui.telretra.library.hint";

	/// The copy button's label.
	public static final String COPY_KEY = "ui.telretra.library.copy";

	/// The copy button's confirmation.
	public static final String COPIED_KEY = "ui.telretra.library.copied";

	/// A row for a snippet the player has not learned yet.
	public static final String UNKNOWN_KEY = "ui.telretra.library.unknown";

	/// The tooltip of such a row.
	public static final String LOCKED_KEY = "ui.telretra.library.locked";

	/// The status line of a snippet that works with any model.
	public static final String ANY_MODEL_KEY = "ui.telretra.library.any_model";

	/// The status line naming the automaton kit a snippet is for.
	public static final String MODULE_KEY = "ui.telretra.library.module";

	/**
	 * Snippets for this kit read as needing no particular model.
	 */
	private static final ContentId BASE_KIT = new ContentId("telretra", "miner");

	/// How far the first button sits inside the edge.
	private static final int MARGIN = 8;

	/// The width of each bottom button.
	private static final int BUTTON_WIDTH = 90;

	/// The height of each bottom button.
	private static final int BUTTON_HEIGHT = 20;

	/// The width of the blocks/text toggle.
	private static final int SWITCH_WIDTH = 140;

	/// Where the row list starts below the screen top.
	private static final int ROWS_Y = 28;

	/// The gap between fields and rows.
	private static final int GAP = 4;

	@Nullable private static ContentPack codesPack;

	/**
	 * Memo for the single pack in codesPack; replaced when a different pack is asked for.
	 */
	private static Map<ContentId, String> codes = new HashMap<>();

	private final List<Entry> entries;

	private final Runnable back;

	/// The id of the entry whose recipe is open, if any.
	@Nullable private String open;

	/// The last id a click toggled, so the rebuild can put focus on the same row's button
	/// in its new spot instead of handing it to whatever widget happens to register first.
	@Nullable private String toggled;

	/// The list below the header, kept so a toggle rebuild can carry its scroll over.
	@Nullable private ScrollPanel list;

	/// One library row's display data.
	///
	/// @param id     the snippet id
	/// @param title  the displayed title
	/// @param text   the displayed description
	/// @param code   the canonical code file's text
	/// @param module the required automaton kit's display title, or null when any works
	/// @param known  whether the player has learned it
	public record Entry(String id, String title, String text, String code, @Nullable String module, boolean known) {}

	/// Creates the library over its rows, the back action, and the hub whose tab bar it
	/// renders.
	public LibraryScreen(List<Entry> entries, Runnable back, Hub hub) {
		super(Texts.translatable(TITLE_KEY), HubTab.CODEX, hub);
		this.entries = List.copyOf(entries);
		this.back = back;
	}

	/// Builds every snippet as a row; starter snippets always count as known, others
	/// once learned.
	///
	/// @param pack    the active pack
	/// @param learned the already known snippet ids
	/// @param render  component resolver
	/// @return known rows first, then locked, each group by title
	public static List<Entry> entries(ContentPack pack, Set<String> learned, Function<MessageKey, String> render) {
		return pack.snippets().values().stream()
				.map(snippet -> new Entry(
						snippet.id().toString(),
						render.apply(snippet.title()),
						render.apply(snippet.text()),
						code(pack, snippet),
						module(pack, snippet, render),
						snippet.rarity() == Snippet.Rarity.STARTER || learned.contains(snippet.id().toString())
				))
				.sorted(Comparator.comparing((Entry entry) -> !entry.known()).thenComparing(Entry::title))
				.toList();
	}

	/// A snippet's canonical code file, read once per pack and memoized.
	private static synchronized String code(ContentPack pack, Snippet snippet) {
		// Compared by identity, so a reloaded pack object rereads every file even with equal
		// contents.
		if (pack != codesPack) {
			codesPack = pack;
			codes = new HashMap<>();
		}
		// Keyed by snippet id; a file that fails to read is cached as an empty string and not
		// retried for this pack.
		return codes.computeIfAbsent(snippet.id(), id -> read(pack, snippet));
	}

	/// Pulls every canonical snippet file off the disk up front, so the library opening
	/// reads from memory.
	public static void warm(ContentPack pack) {
		pack.snippets().values().forEach(snippet -> code(pack, snippet));
	}

	private static String read(ContentPack pack, Snippet snippet) {
		try {
			return Files.readString(
					pack.contentRoot(snippet.id().namespace()).resolve(snippet.codeFile()),
					StandardCharsets.UTF_8
			).replace("\r\n", "\n");
		} catch (IOException e) {
			return "";
		}
	}

	/// The display title of the automaton kit a snippet requires (null for the base kit
	/// or no kit, and the kit's id when the pack has no definition for it).
	private static @Nullable String module(ContentPack pack, Snippet snippet, Function<MessageKey, String> render) {
		ContentId model = snippet.model();
		if (model == null || model.equals(BASE_KIT)) {
			return null;
		}
		AutomatonDefinition kit = pack.automata().get(model);
		// A kit missing from the pack shows its raw id instead of a display name.
		return kit == null ? model.toString() : render.apply(kit.display());
	}

	@Override
	protected void method_25426() {
		ScrollPanel before = this.list;
		// Taken before the new list replaces the field, so a toggle rebuild keeps the reader's
		// place.
		double scroll = before == null ? 0 : before.scroll();
		this.addTabBar();
		int bottom = this.field_22790 - MARGIN - BUTTON_HEIGHT;
		this.add(PushButton.builder(Texts.translatable("ui.telretra.codex.back"), this.back)
				.bounds(MARGIN, bottom, BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
		if (CodeSamples.offered()) {
			this.add(CodeSamples.button(MARGIN + BUTTON_WIDTH + GAP, bottom, SWITCH_WIDTH, BUTTON_HEIGHT, this::rebuild));
		}
		int rowWidth = this.field_22789 - MARGIN * 2 - CodexScreen.SCROLLBAR;
		LinearBox rows = LinearBox.vertical().spacing(GAP);
		long found = this.entries.stream().filter(Entry::known).count();
		rows.add(this.text(TelretraStyle.heading(Texts.translatable(COUNT_KEY, found, this.entries.size()))
						.method_10852(class_5244.field_33849)
						.method_10852(Texts.translatable(HINT_KEY).method_27692(class_124.field_1068)),
				rowWidth
		));
		PushButton focused = null;
		for (Entry entry : this.entries) {
			if (!entry.known()) {
				PushButton unknown = rows.add(PushButton.builder(
								Texts.translatable(UNKNOWN_KEY).method_27692(class_124.field_1080),
								() -> {}
						)
						.bounds(0, 0, rowWidth, BUTTON_HEIGHT)
						.tooltip(Texts.translatable(LOCKED_KEY))
						.build());
				unknown.setActive(false);
				continue;
			}
			PushButton row = rows.add(PushButton.builder(
							Texts.literal(entry.title()),
							() -> this.toggle(entry.id())
					)
					.bounds(0, 0, rowWidth, BUTTON_HEIGHT)
					.tooltip(tag(entry))
					.build());
			// Matches the row from the last click so focus can follow it after the rebuild shifts
			// rows.
			if (entry.id().equals(this.toggled)) {
				focused = row;
			}
			if (entry.id().equals(this.open)) {
				rows.add(this.text(
								tag(entry).method_27661().method_27692(class_124.field_1065)
										.method_10852(class_5244.field_33849)
										.method_10852(Texts.literal(entry.text()).method_27692(class_124.field_1068)),
								rowWidth
						)
				);
				if (CodeSamples.showsBlocks()) {
					rows.add(CodeSamples.blocks(entry.code(), "", this.field_22793, rowWidth, Mc.language(this.field_22787)));
				} else {
					rows.add(this.text(
							Texts.literal(entry.code()).method_27692(class_124.field_1080),
							rowWidth
					));
				}
				rows.add(new CopyButton(entry.code()));
			}
		}
		ScrollPanel body = new ScrollPanel(rows, Math.max(
				1,
				bottom - GAP - ROWS_Y
		));
		body.setMinWidth(rowWidth);
		body.arrange(MARGIN, ROWS_Y);
		this.bodyPanel(MARGIN - 2, ROWS_Y - 2, this.field_22789 - MARGIN * 2 + 4, bottom - GAP - ROWS_Y + 4);
		this.list = this.add(body);
		// Scroll is restored only after the panel has been arranged with its new content.
		body.setScroll(scroll);
		if (focused != null) {
			body.focus(focused);
			this.focus(body);
		}
	}

	@Override
	public void method_25419() {
		this.back.run();
	}

	/// After a toggle, focus stays on the clicked row's button instead of the default.
	@Override
	protected void setInitialFocus() {
		// Skipped after any toggle so the focus set at the end of the rebuild is not overwritten.
		if (this.toggled == null) {
			super.setInitialFocus();
		}
	}

	private void toggle(String id) {
		this.toggled = id;
		// Clicking the open row closes it; clicking another opens that one and closes the first.
		this.open = id.equals(this.open) ? null : id;
		this.rebuild();
	}

	/// The row's tooltip and status line: which kit the snippet needs, or that any works.
	private static class_2561 tag(Entry entry) {
		String module = entry.module();
		return module == null
				? Texts.translatable(ANY_MODEL_KEY)
				: Texts.translatable(MODULE_KEY, module);
	}

	private WrappedText text(class_2561 text, int width) {
		return new WrappedText(0, 0, text, this.field_22793).setMaxWidth(width).setFocusable(true);
	}

	/// The copy button.
	private final class CopyButton extends PushButton {
		private final String code;

		CopyButton(String code) {
			super(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, Texts.translatable(COPY_KEY));
			this.code = code;
		}

		@Override
		protected void onPress(boolean shift) {
			Mc.setClipboard(LibraryScreen.this.field_22787, this.code);
			// The label stays on the confirmation until the next rebuild makes a fresh button.
			this.setMessage(Texts.translatable(COPIED_KEY));
		}
	}
}
