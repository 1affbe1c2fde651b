/*
 * Renders the stats screen over a Hub whose tab callback appends to a list. It checks the drawn
 * tab labels, the close button, and the single stats line: values 2 and 5 read "Missions
 * completed: 2/5". It also checks that Ctrl+1 hands the first tab, SKILLS, to that callback.
 */
package telretra.editor.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;

import org.junit.jupiter.api.Test;

class StatsScreenTest {

  @Test
  void statsTabDrawsItsLinesAndCtrlDigitOpensAnotherTab() {
    class_310 client = new class_310(new File("."));
    List<HubTab> opened = new ArrayList<>();
    Hub hub = new Hub(HubTab.shown(false), opened::add, input -> false, input -> Optional.empty());
    client.method_1507(new StatsScreen(new StatsModel(List.of(new StatsModel.Line(StatsModel.MISSIONS_KEY, 2, 5))),
        hub));

    client.field_1755.method_25394(new class_4587(), 0, 0, 0f);
    List<String> drawn = client.field_1772.drawn().stream().map(class_327.Drawn::text).toList();
    assertTrue(drawn.containsAll(List.of("Skills", "Statistics", "Quests", "Missions completed: 2/5", "Close")),
        drawn::toString);

    // Ctrl+1 goes to the tab bar, which picks its first tab and hands it to the hub.
    client.field_1755.method_25404(49, 0, 2);
    assertEquals(List.of(HubTab.SKILLS), opened);
  }
}
