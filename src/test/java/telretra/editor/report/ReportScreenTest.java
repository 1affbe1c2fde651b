/*
 * Opens a report screen for a successful mission and checks three things: the drawn heading and
 * buttons; that Enter on the focused Retry runs the retry action and closes the screen; and that
 * clicking the reference button swaps the body for the stored source and relabels the button. Each
 * action appends its name to ran, so a test sees which actions ran and in what order.
 */
package telretra.editor.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;

import org.junit.jupiter.api.Test;

import telretra.common.mission.ReportData;

class ReportScreenTest {
  /**
   * JUnit makes a new instance for each test method, so ran and client start fresh in every test.
   */
  private final List<String> ran = new ArrayList<>();
  private final class_310 client = new class_310(new File("."));

  private ReportScreen open() {
    ReportData data = new ReportData(1L, new ReportData.Head("m1", "Tunnel", ReportData.Verdict.SUCCESS, ""),
        new ReportData.Numbers(10, 5, 3, 0, 8, 4), List.of(), List.of(), List.of(),
        new ReportData.Hints(0, 0, false), List.of(), "int main(void) { return 0; }", null);
    ReportScreen screen = new ReportScreen(ReportModel.of(data),
        new ReportActions(() -> ran.add("retry"), () -> ran.add("hint"), () -> ran.add("proceed")));
    client.method_1507(screen);
    return screen;
  }

  private List<String> draw(ReportScreen screen) {
    client.field_1772.drawn().clear();
    // Renders the given screen directly after clearing the recorded texts, so the list holds this
    // frame only.
    screen.method_25394(new class_4587(), 0, 0, 0f);
    return client.field_1772.drawn().stream().map(class_327.Drawn::text).toList();
  }

  @Test
  void opensAndDrawsTitleHeadingAndButtons() {
    List<String> drawn = draw(open());

    assertTrue(drawn.contains("Mission report"), drawn::toString);
    assertTrue(drawn.contains("Tunnel: success!"), drawn::toString);
    assertTrue(drawn.contains("Retry"), drawn::toString);
    assertTrue(drawn.contains("Show the reference"), drawn::toString);
  }

  @Test
  void enterPressesTheFocusedRetryAndClosesTheSheet() {
    open();

    // Retry has focus when the screen opens, so a single Enter, GLFW key 257, presses it.
    client.field_1755.method_25404(257, 0, 0);

    // Pressing Retry both runs its callback once and clears the client's current screen.
    assertNull(client.field_1755);
    assertEquals(List.of("retry"), ran);
  }

  @Test
  void clickOnShowReferenceSwapsTheBodyForTheSource() {
    ReportScreen screen = open();
    assertFalse(draw(screen).contains("int main(void) { return 0; }"));
    // The navigation row sits one button and a 4 px gap above the bottom row: 240 - 8 - 20 - 24.
    screen.method_25402(20, 190, 0);

    List<String> drawn = draw(screen);
    assertTrue(drawn.contains("int main(void) { return 0; }"), drawn::toString);
    assertTrue(drawn.contains("Hide the reference"), drawn::toString);
  }
}
