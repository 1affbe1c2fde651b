/*
 * Records edits made to a PieceTable in EditHistory and replays the undo and redo results onto the
 * text. Two characters typed in a row merge into one step, and a later replacement at offset 0 is
 * a step of its own.
 */
package telretra.editor.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class EditHistoryTest {

  /**
   * Regions are applied from last to first, so replacing one never shifts the offsets of those
   * before it.
   */
  private static void apply(PieceTable text, EditHistory.Edit edit) {
    for (EditHistory.Region region : edit.regions().reversed()) {
      text.replace(region.offset(), region.removed().length(), region.inserted());
    }
  }

  @Test
  void typedCharactersUndoAsOneStepAndRedo() {
    PieceTable text = new PieceTable("int x;\n");
    EditHistory history = new EditHistory();
    for (String typed : new String[] {"y", "z"}) {
      EditHistory.Edit edit = new EditHistory.Edit(text.length(), "", typed);
      apply(text, edit);
      history.record(edit);
    }
    // Replacing "int" with "long" at offset 0 is not a continuation of the typing at the end, so
    // it is recorded as a separate step.
    apply(text, new EditHistory.Edit(0, "int", "long"));
    history.record(new EditHistory.Edit(0, "int", "long"));
    assertEquals("long x;\nyz", text.text());

    // undo hands back the recorded edit and the caller applies its inverse. The two undos take
    // back the replacement, then both typed characters at once.
    apply(text, history.undo().orElseThrow().inverse());
    apply(text, history.undo().orElseThrow().inverse());
    assertEquals("int x;\n", text.text());
    assertFalse(history.canUndo());

    // redo hands back the edit itself, restoring "yz" as one step. "int x;\nyz" has two lines
    // because nothing follows yz.
    apply(text, history.redo().orElseThrow());
    assertEquals("int x;\nyz", text.text());
    assertEquals(2, text.lineCount());
  }
}
