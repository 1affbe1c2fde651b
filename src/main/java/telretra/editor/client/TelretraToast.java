/*
 * Paints a progression-event card shown as a toast: a background sprite, a yellow header, a white
 * body and an item icon. The header and body arrive as finished text components, so this class
 * only lays them out. The toast host reads displayMillis to know how long to keep the card and
 * calls render to draw it.
 */
package telretra.editor.client;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_5481;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.ToastView;

/**
 * A progression event in the advancement toast's form: framed card, item icon, header and body,
 * shown for five seconds.
 */
public final class TelretraToast implements ToastView {
  /** Header keys for quest and snippet toasts. */
  public static final String QUEST_KEY = "ui.telretra.quest.toast";

  public static final String SNIPPET_KEY = "ui.telretra.snippet.toast";
  private static final class_2960 BACKGROUND = new class_2960("toast/advancement");
  private static final long DISPLAY_MS = 5_000;
  /**
   * TEXT_WIDTH works out to 160 - 30 - 5 = 125 pixels, so text starts right of the icon and stops
   * 5 pixels short of the card's edge.
   */
  private static final int
      HEADER_COLOR = 0xFFFFFF00,
      TEXT_COLOR = 0xFFFFFFFF,
      ICON = 8,
      TEXT_X = 30,
      HEADER_Y = 7,
      TEXT_Y = 18,
      TEXT_WIDTH = 160 - TEXT_X - 5;

  private final class_2561 header;
  private final class_2561 text;
  private final class_1799 icon;

  public TelretraToast(class_2561 header, class_2561 text, class_1799 icon) {
    this.header = header;
    this.text = text;
    this.icon = icon;
  }

  @Override
  public long displayMillis() {
    return DISPLAY_MS;
  }

  @Override
  public void render(Canvas canvas) {
    class_327 font = canvas.font();
    // The card is 160 by 32, the same 160 that TEXT_WIDTH is measured against.
    canvas.sprite(BACKGROUND, 0, 0, 160, 32);
    for (class_5481 segment : QuestTracker.lines(font, header, TEXT_WIDTH, 1)) {
      canvas.text(font, segment, TEXT_X, HEADER_Y, HEADER_COLOR, false);
    }
    for (class_5481 segment : QuestTracker.lines(font, text, TEXT_WIDTH, 1)) {
      canvas.text(font, segment, TEXT_X, TEXT_Y, TEXT_COLOR, false);
    }
    // The icon is drawn last, at (8, 8), so it sits on top of the background.
    canvas.fakeItem(icon, ICON, ICON);
  }
}
