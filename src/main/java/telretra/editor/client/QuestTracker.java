package telretra.editor.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5244;
import net.minecraft.class_5481;

import org.jspecify.annotations.Nullable;

import telretra.common.net.Payloads;
import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.ClientHooks;
import telretra.compat.mc.Mc;
import telretra.compat.text.Texts;
import telretra.content.ContentId;
import telretra.editor.hub.QuestsScreen;
import telretra.editor.net.ClientNet;
import telretra.editor.quest.QuestListModel;

/**
 * HUD card showing the tracked quest's icon, title and text in the top-left corner.
 */
public final class QuestTracker {
	private static final int X = 4;
	private static final int Y = 4;
	private static final int PAD = 2;
	private static final int ICON = 16;
	private static final int TEXT_X = 26;
	private static final int WRAP = 160;
	/** Maximum number of body lines. */
	private static final int LINES = 2;
	private static final int TITLE_COLOR = 0xFFFFFF55;
	private static final int TEXT_COLOR = 0xFFAAAAAA;

	/** Inputs the cached node was derived from. */
	private @Nullable Set<String> keyDone;
	private @Nullable ContentId keyPin;
	private boolean keyOff;
	private String keyLanguage = "";
	private QuestListModel.@Nullable Node node;
	private class_1799 icon = class_1799.field_8037;

	/**
	 * Draws nothing while the HUD is hidden, a screen is open, the tracker is off, or the server
	 * cannot receive hub packets.
	 */
	public void draw(Canvas canvas) {
		class_310 client = class_310.method_1551();
		if (ClientHooks.hudHidden(client) || Mc.screen(client) != null || QuestsScreen.trackerOff()
				|| !ClientNet.canSend(Payloads.HubOpened.TYPE)) {
			return;
		}
		QuestListModel.Node shown = tracked(client);
		if (shown == null) {
			return;
		}
		class_327 font = Mc.font(client);
		// Caps the wrap width at 160 and narrows it on small screens. At a width of 300, 300 - 160
		// - 26 - 2 - 4 gives 108.
		int wrap = Math.min(WRAP, canvas.width() - WRAP - TEXT_X - PAD - X);
		// The title gets one line and the body gets LINES, with an ellipsis on whichever one is
		// cut.
		List<class_5481> title = lines(font, Texts.literal(shown.title()), wrap, 1);
		List<class_5481> text = lines(font, Texts.literal(shown.text()), wrap, LINES);

		int width = 0;
		for (class_5481 line : title) {
			width = Math.max(width, font.method_30880(line));
		}
		for (class_5481 line : text) {
			width = Math.max(width, font.method_30880(line));
		}
		int lineCount = title.size() + text.size();
		// The card is at least as tall as the icon. Two lines at 9 pixels give 18, plus 4 of
		// padding, so 22.
		int height = Math.max(ICON, lineCount * font.field_2000) + 2 * PAD;
		canvas.fill(X, Y, TEXT_X + width + PAD, Y + height, 0xE010161C);
		canvas.item(icon, X + PAD, Y + PAD);
		// The extra pixel drops the text slightly below the padding.
		int y = Y + PAD + 1;
		for (class_5481 line : title) {
			canvas.text(font, line, TEXT_X, y, TITLE_COLOR, true);
			y += font.field_2000;
		}
		for (class_5481 line : text) {
			canvas.text(font, line, TEXT_X, y, TEXT_COLOR, true);
			y += font.field_2000;
		}
	}

	/**
	 * Re-derives the tracked node only when one of its inputs changed.
	 */
	private QuestListModel.@Nullable Node tracked(class_310 client) {
		Set<String> done = ClientQuests.done();
		ContentId pin = QuestsScreen.pinned();
		boolean off = QuestsScreen.trackerOff();
		String language = Mc.language(client);
		// Compares by equality, so a new but equal done set does not trigger a rebuild.
		if (!done.equals(keyDone) || !Objects.equals(pin, keyPin) || off != keyOff || !language.equals(keyLanguage)) {
			keyDone = done;
			keyPin = pin;
			keyOff = off;
			keyLanguage = language;
			node = QuestListModel.tracked(QuestListModel.tree(TelretraClient.quests(), done, TelretraClient.render(client)),
					pin, off);
			// The icon is refreshed together with the node, so it always belongs to the node that
			// is shown.
			icon = node == null ? class_1799.field_8037 : QuestsScreen.icon(node);
		}
		return node;
	}

	/**
	 * Wraps {@code text} to at most {@code max} lines. When it is cut, the text is rewrapped with
	 * room for an ellipsis, which is appended to the last kept line.
	 */
	static List<class_5481> lines(class_327 font, class_2561 text, int width, int max) {
		List<class_5481> lines = font.method_1728(text, width);
		if (lines.size() <= max) {
			return lines;
		}
		// The rewrap takes the ellipsis width off the available width, so the last line still fits
		// once the ellipsis is added. This assumes max is at least 1 and that the narrower wrap
		// gives at least max lines.
		List<class_5481> kept = new ArrayList<>(font.method_1728(text,
				width - font.method_27525(class_5244.field_39678)).subList(0, max));
		kept.set(max - 1, class_5481.method_30742(kept.get(max - 1), class_5244.field_39678.method_30937()));
		return kept;
	}
}
