/*
 * Builds a skill tree model from the builtin pack with empty progress. The screen must first show
 * the first LANGUAGE node, and clicking the second branch tab replaces it with the first ROBOTICS
 * node. Rows are matched by the title followed by " (", so the same title drawn elsewhere does not
 * count.
 */
package telretra.editor.progress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;

import org.junit.jupiter.api.Test;

import telretra.common.progression.ProgressSyncData;
import telretra.content.model.SkillTreeNode;
import telretra.content.pack.ContentPack;
import telretra.content.pack.ContentPackTest;
import telretra.editor.hub.Hub;
import telretra.editor.hub.HubTab;

class SkillTreeScreenTest {

  @Test
  void showsTheBranchNodesAndAClickedBranchTabSwapsThem() throws Exception {
    ContentPack pack = ContentPack.load(ContentPackTest.builtin()).pack();
    SkillTreeModel model = SkillTreeModel.of(pack.skillNodes().values(), ProgressSyncData.empty(), Object::toString);
    // Each column lists its nodes in order, and the test takes the title of the first one.
    String language = model.columns().get(SkillTreeNode.Tree.LANGUAGE).get(0).label().title();
    String robotics = model.columns().get(SkillTreeNode.Tree.ROBOTICS).get(0).label().title();
    class_310 client = new class_310(new File("."));
    client.method_1507(new SkillTreeScreen(model,
        new Hub(HubTab.shown(false), tab -> { }, input -> false, input -> Optional.empty())));

    assertTrue(drawn(client).stream().anyMatch(text -> text.startsWith(language + " (")), () -> drawn(client).toString());
    // The second branch tab: two 120 px tabs centred on the 427 px screen, at y 28.
    client.field_1755.method_25402(270, 38, 0);

    List<String> drawn = drawn(client);
    assertTrue(drawn.stream().anyMatch(text -> text.startsWith(robotics + " (")), drawn::toString);
    assertFalse(drawn.stream().anyMatch(text -> text.startsWith(language + " (")), drawn::toString);
  }

  /**
   * Clearing first keeps each call to one frame. Without it, the LANGUAGE row drawn before the
   * click would still be in the list and fail the assertFalse.
   */
  private static List<String> drawn(class_310 client) {
    client.field_1772.drawn().clear();
    client.field_1755.method_25394(new class_4587(), 0, 0, 0f);
    return client.field_1772.drawn().stream().map(class_327.Drawn::text).toList();
  }
}
