/*
 * Draws a toast on the advancement background with an item icon, a yellow header and one white
 * line of text, each clipped by QuestTracker.lines so that a line too wide ends in an ellipsis.
 * update() sets the visibility that getWantedVisibility() reports, and keeps the toast shown until
 * it has been visible for five seconds scaled by the notification display time multiplier.
 */
package telretra.fabric.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * A toast with an icon, a header line and one line of text.
 */
public final class TelretraToast implements Toast {
    public static final String QUEST_KEY = "ui.telretra.quest.toast";
    public static final String SNIPPET_KEY = "ui.telretra.snippet.toast";

    /** The advancement toast's background sprite. */
    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("toast/advancement");
    // Scaled by the notification display time multiplier.
    private static final long DISPLAY_MS = 5_000;
    private static final int HEADER_COLOR = 0xFFFFFF00;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int ICON = 8;
    private static final int TEXT_X = 30;
    private static final int HEADER_Y = 7;
    private static final int TEXT_Y = 18;
    /** Longest the text wraps to. */
    private static final int TEXT_WIDTH = 125;

    private final Component header;
    private final Component text;
    private final ItemStack icon;
    /**
     * Starts as HIDE, so getWantedVisibility() reports hidden until update() has run once.
     */
    private Toast.Visibility visibility = Toast.Visibility.HIDE;

    public TelretraToast(Component header, Component text, ItemStack icon) {
        this.header = header;
        this.text = text;
        this.icon = icon;
    }

    @Override
    public Toast.Visibility getWantedVisibility() {
        return visibility;
    }

    @Override
    public void update(ToastManager manager, long visibleMs) {
        // With a multiplier of 2, the toast stays shown while visibleMs is below 10000 and hides
        // from 10000 on.
        visibility = visibleMs >= DISPLAY_MS * manager.getNotificationDisplayTimeMultiplier()
            ? Toast.Visibility.HIDE : Toast.Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long visibleMs) {
        // The sprite is stretched to the toast's own width() and height().
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND, 0, 0, width(), height());
        // One line each; lines() ends a cut line in an ellipsis.
        for (FormattedCharSequence line : QuestTracker.lines(font, header, TEXT_WIDTH, 1)) {
            graphics.text(font, line, TEXT_X, HEADER_Y, HEADER_COLOR, false);
        }
        for (FormattedCharSequence line : QuestTracker.lines(font, text, TEXT_WIDTH, 1)) {
            graphics.text(font, line, TEXT_X, TEXT_Y, TEXT_COLOR, false);
        }
        // ICON places the item at x 8, y 8 inside the toast; it is not a size.
        graphics.fakeItem(icon, ICON, ICON);
    }
}
