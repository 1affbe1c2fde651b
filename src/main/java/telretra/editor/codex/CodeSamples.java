package telretra.editor.codex;

import net.minecraft.class_2561;
import net.minecraft.class_327;

import org.jspecify.annotations.Nullable;

import telretra.compat.text.Texts;
import telretra.editor.blocks.CodeSample;
import telretra.editor.gui.PushButton;
import telretra.editor.screen.BlocksSample;

/// The toggle between the highlighted source text and the equivalent colour-coded
/// blocks. Held as UI-only state that the codex and library share; until the player
/// chooses, the view follows the starting level picked on the hub.
public final class CodeSamples {
	public static final String TO_BLOCKS_KEY = "ui.telretra.codex.view.to_blocks";
	public static final String TO_TEXT_KEY = "ui.telretra.codex.view.to_text";
	public static final String TOOLTIP_KEY = "ui.telretra.codex.view.tooltip";

	/**
	 * While false, showsBlocks is false and the toggle is hidden whatever the held choice or
	 * starting level.
	 */
	private static boolean available = true;

	/**
	 * Null means the player has not chosen, so held() falls back to novice; once toggle runs it
	 * stays set until reset.
	 */
	@Nullable private static Boolean blocks;

	/// Whether the starting level is novice, which starts on blocks.
	private static boolean novice = true;

	private CodeSamples() {}

	/// Chooses the starting view for the level the player picked on the hub: novice starts
	/// on blocks, any other level on text.
	public static void setStartingLevel(String level) {
		// Any string other than exactly "novice", null included, starts the view on text.
		CodeSamples.novice = "novice".equals(level);
	}

	/// Forgets the player's choice, so the view falls back to the starting level.
	static void reset() {
		CodeSamples.blocks = null;
	}

	private static boolean held() {
		return blocks != null ? blocks : novice;
	}

	/// Enables or disables the blocks/text toggle. While unavailable the held choice is
	/// kept rather than reset.
	public static void setAvailable(boolean available) {
		CodeSamples.available = available;
	}

	/// Whether code samples should render as colour-coded blocks at all: the toggle is available
	/// and the player has not chosen otherwise.
	public static boolean showsBlocks() {
		return available && held();
	}

	/// Whether the toggle is shown at all.
	public static boolean offered() {
		return available;
	}

	/// Flips the preference.
	static void toggle() {
		// Toggling from the fallback stores the opposite of the starting level, so later changes
		// to the starting level no longer apply.
		blocks = !held();
	}

	/// Returns the label a toggle should show now: the switch it offers, not the current state,
	/// so a player can see what a press will do.
	static class_2561 label() {
		return Texts.translatable(held() ? TO_TEXT_KEY : TO_BLOCKS_KEY);
	}

	/// Builds the blocks/text switch, so the codex and library share its placement and wording.
	static PushButton button(int x, int y, int width, int height, Runnable changed) {
		// The label is built once here, so callers rebuild through changed to show the new wording
		// after a press.
		return PushButton.builder(label(), () -> {
					toggle();
					changed.run();
				})
				.bounds(x, y, width, height)
				.tooltip(Texts.translatable(TOOLTIP_KEY))
				.build();
	}

	/// Lays out one sample as blocks, so the codex and library render it the same way.
	static BlocksSample blocks(String code, String prelude, class_327 font, int width, String language) {
		// The library passes an empty prelude, the codex the page's own.
		return new BlocksSample(CodeSample.project(code, prelude), font, width, language);
	}
}
