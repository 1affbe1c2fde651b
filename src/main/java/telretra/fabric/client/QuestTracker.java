package telretra.fabric.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.editor.hub.QuestsScreen;
import telretra.editor.quest.QuestListModel;
import telretra.fabric.net.TelretraPackets;

/**
 * The quest tracker on the HUD: icon, title and wrapped text of the
 * tracked quest node, in the top-left corner.
 */
public final class QuestTracker implements HudElement {
    private static final int X = 4;
    private static final int Y = 4;
    private static final int PAD = 2;
    private static final int ICON = 16;
    private static final int TEXT_X = X + PAD + ICON + 4;
    /** Longest a line wraps. */
    private static final int WRAP = 160;
    /** Most lines the quest text wraps to. */
    private static final int LINES = 2;
    private static final int TITLE_COLOR = 0xFFFFFF55;
    private static final int TEXT_COLOR = 0xFFAAAAAA;

    // What the cached node was resolved for: progress, pin, tracker flag
    // and the language, so a change of any of them re-resolves rather
    // than serving a stale node.
    private @Nullable Set<String> keyDone;
    private @Nullable ContentId keyPin;
    private boolean keyOff;
    private String keyLanguage = "";
    private QuestListModel.@Nullable Node node;
    private ItemStack icon = ItemStack.EMPTY;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft client = Minecraft.getInstance();
        // Hidden with the HUD, on the debug screen, under any open screen,
        // when switched off, or where the hub channel is unavailable.
        if (client.gui.hud.isHidden() || client.gui.hud.getDebugOverlay().showDebugScreen()
            || client.gui.screen() != null || QuestsScreen.trackerOff()
            || !ClientPlayNetworking.canSend(TelretraPackets.HubOpened.TYPE)) {
            return;
        }
        QuestListModel.Node shown = tracked(client);
        if (shown == null) {
            return;
        }

        Font font = client.font;
        // Keeps the box clear of the screen's right side; on a narrow GUI this width can fall
        // below WRAP or even be negative.
        int wrap = Math.min(WRAP, graphics.guiWidth() - WRAP - TEXT_X - PAD - X);
        List<FormattedCharSequence> title = lines(font, Component.literal(shown.title()), wrap, 1);
        List<FormattedCharSequence> text = lines(font, Component.literal(shown.text()), wrap, LINES);
        int width = 0;
        for (FormattedCharSequence line : title) {
            width = Math.max(width, font.width(line));
        }
        for (FormattedCharSequence line : text) {
            width = Math.max(width, font.width(line));
        }
        // The box is at least as tall as the icon, plus padding above and below.
        int height = Math.max(ICON, (title.size() + text.size()) * font.lineHeight) + PAD * 2;

        graphics.fill(X, Y, TEXT_X + width + PAD, Y + height, 0xE010161C);
        graphics.item(icon, X + PAD, Y + PAD);

        // One pixel down from the padding to line the text up with the icon.
        int y = Y + PAD + 1;
        for (FormattedCharSequence line : title) {
            graphics.text(font, line, TEXT_X, y, TITLE_COLOR);
            y += font.lineHeight;
        }
        for (FormattedCharSequence line : text) {
            graphics.text(font, line, TEXT_X, y, TEXT_COLOR);
            y += font.lineHeight;
        }
    }

    /** The node to show, resolved only while its inputs hold. */
    private QuestListModel.@Nullable Node tracked(Minecraft client) {
        Set<String> done = ClientQuests.done();
        ContentId pin = QuestsScreen.pinned();
        boolean off = QuestsScreen.trackerOff();
        String language = client.options.languageCode;
        // Comparing against the previous inputs avoids rebuilding the quest tree each frame; a
        // null keyDone forces the first resolve.
        if (!done.equals(keyDone) || !Objects.equals(pin, keyPin) || off != keyOff
            || !language.equals(keyLanguage)) {
            keyDone = done;
            keyPin = pin;
            keyOff = off;
            keyLanguage = language;
            node = QuestListModel.tracked(QuestListModel.tree(TelretraFabricClient.quests(), done,
                TelretraFabricClient.render(client)), pin, off);
            // The icon is resolved alongside the node so it stays in step with it.
            icon = node == null ? ItemStack.EMPTY : QuestsScreen.icon(node);
        }
        return node;
    }

    /**
     * Wraps {@code text} to {@code width}, keeping at most {@code max}
     * lines; when the text is cut, the last kept line ends in an ellipsis.
     */
    static List<FormattedCharSequence> lines(Font font, Component text, int width, int max) {
        List<FormattedCharSequence> lines = font.split(text, width);
        if (lines.size() <= max) {
            return lines;
        }
        // The text is split again at a narrower width to leave room for the ellipsis on the last
        // kept line; max must be at least 1.
        List<FormattedCharSequence> kept = new ArrayList<>(font.split(text,
            width - font.width(CommonComponents.ELLIPSIS)).subList(0, max));
        // Appends the ellipsis to the last kept line.
        kept.set(max - 1, FormattedCharSequence.composite(kept.get(max - 1), CommonComponents.ELLIPSIS.getVisualOrderText()));
        return kept;
    }
}
