/*
 * Opens the quests screen on the quest tree built from the builtin content pack with an empty set,
 * then walks it with the keyboard. The first AVAILABLE node must appear in the drawn text and
 * start out tracked. Enter, Tab, Enter turns tracking off, and a further Enter pins that quest.
 * QuestsScreen keeps this view state in static members, so forgetView runs first to keep state
 * from another test out of this one.
 */
package telretra.editor.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;

import org.junit.jupiter.api.Test;

import telretra.content.pack.ContentPack;
import telretra.content.pack.ContentPackTest;
import telretra.editor.quest.QuestListModel;

class QuestsScreenTest {

  @Test
  void theFirstOpenQuestIsShownAndItsTrackButtonWorksFromTheKeyboard() throws Exception {
    QuestsScreen.forgetView();
    ContentPack pack = ContentPack.load(ContentPackTest.builtin()).pack();
    List<QuestListModel.Node> nodes = QuestListModel.tree(pack.quests().values(), Set.of(), Object::toString);
    QuestListModel.Node first = nodes.stream()
        .filter(node -> node.state() == QuestListModel.State.AVAILABLE).findFirst().orElseThrow();
    class_310 client = new class_310(new File("."));
    client.method_1507(new QuestsScreen(nodes,
        new Hub(HubTab.shown(false), tab -> { }, input -> false, input -> Optional.empty()), () -> { }));

    List<String> drawn = drawn(client);
    assertTrue(drawn.stream().anyMatch(text -> text.contains(first.title())), drawn::toString);
    // Followed by default, so the panel offers to stop tracking it.
    assertTrue(drawn.contains("Stop tracking"), drawn::toString);

    // Enter on the focused quest moves into its panel, Tab reaches the button, Enter presses it.
    client.field_1755.method_25404(257, 0, 0);
    client.field_1755.method_25404(258, 0, 0);
    client.field_1755.method_25404(257, 0, 0);
    assertTrue(QuestsScreen.trackerOff());
    // With tracking off, the panel's button offers "Track" again.
    assertTrue(drawn(client).contains("Track"));

    // A further Enter makes the first quest the pinned one, compared by its id.
    client.field_1755.method_25404(257, 0, 0);
    assertEquals(first.id(), QuestsScreen.pinned());
  }

  /**
   * Clears the recorded texts before rendering, so each call returns the texts of one frame only.
   */
  private static List<String> drawn(class_310 client) {
    client.field_1772.drawn().clear();
    client.field_1755.method_25394(new class_4587(), 0, 0, 0f);
    return client.field_1772.drawn().stream().map(class_327.Drawn::text).toList();
  }
}
