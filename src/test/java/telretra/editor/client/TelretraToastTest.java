/*
 * Shows a quest toast through ToastWindow and reads the time just after showing it. At that time
 * one toast draws the translated header and the given title. Five seconds later, 5000 ms, none
 * draws.
 */
package telretra.editor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;

import org.junit.jupiter.api.Test;

import telretra.compat.canvas.ToastWindow;
import telretra.compat.text.Texts;

class TelretraToastTest {

  @Test
  void aQuestToastShowsItsHeaderAndTitleForFiveSeconds() {
    class_310 client = new class_310(new File("."));
    ToastWindow.show(client, new TelretraToast(Texts.translatable(TelretraToast.QUEST_KEY),
        Texts.literal("Place a miner"), class_1799.field_8037));
    long shown = class_156.method_658();

    // The value compared is the count of toasts drawn at the given time, so 1 here and 0 at shown
    // + 5000 bound the toast's life.
    assertEquals(1, client.method_1566().draw(shown));
    List<String> drawn = client.field_1772.drawn().stream().map(class_327.Drawn::text).toList();
    assertTrue(drawn.containsAll(List.of("Quest done!", "Place a miner")), drawn::toString);
    assertEquals(0, client.method_1566().draw(shown + 5_000));
  }
}
