/*
 * Drives EditorModel through typing and key commands, then reads back text, lines, caret and dirty
 * state to check how undo groups edits. A typed prefix, the completion that replaces it and the
 * typed punctuation undo as separate steps. A command applied at several carets is one step. A
 * shift selection grown and shrunk back to nothing must not make the next typed text replace
 * anything.
 */
package telretra.editor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import telretra.editor.screen.WorkspaceCompletions;
import telretra.editor.text.TextPosition;
import telretra.lang.profile.Profiles;

class EditorModelTest {

  private static final String TEXT = "#include <telretra/bot.h>\nint main(void) {\n    \n}\n";

  private static EditorModel model() {
    return new EditorModel(TEXT, new WorkspaceCompletions("main.c", Map.of("main.c", TEXT)),
        LockedWords.of(Profiles.SANDBOX), "main.c");
  }

  @Test
  void typingUndoesAsOneStepAndRedoes() {
    EditorModel model = model();
    model.moveCaret(new TextPosition(2, 4), false);
    for (char c : "bot_".toCharArray()) {
      model.type(c);
    }
    model.apply(KeyCommand.COMPLETE, false);
    assertEquals("bot_dig", model.completion().orElseThrow().selectedItem().label());
    model.apply(KeyCommand.ENTER, false);
    model.type('(');
    // Typing the opening parenthesis after the completed name brings up the signature of bot_dig.
    assertEquals("int bot_dig(void)", model.signature().orElseThrow().signature().label());
    model.type(')');
    model.type(';');
    assertEquals("    bot_dig();", model.buffer().line(2));
    assertTrue(model.isDirty());

    // The first undo removes "();" at once, so those three characters form one step.
    model.apply(KeyCommand.UNDO, false);
    assertEquals("    bot_dig", model.buffer().line(2));
    // Two more undos remove the completion and then the typed prefix, giving back the original
    // text, which clears the dirty flag.
    model.apply(KeyCommand.UNDO, false);
    model.apply(KeyCommand.UNDO, false);
    assertEquals(TEXT, model.text());
    assertFalse(model.isDirty());

    model.apply(KeyCommand.REDO, false);
    model.apply(KeyCommand.REDO, false);
    assertEquals("    bot_dig", model.buffer().line(2));
    // Column 11 is the four-space indent plus the seven characters of bot_dig.
    assertEquals(new TextPosition(2, 11), model.caret());
  }

  @Test
  void commandsActOnEveryCaretAsOneStep() {
    EditorModel model = new EditorModel("a\nb\n", new WorkspaceCompletions("main.c", Map.of()),
        LockedWords.of(Profiles.SANDBOX), "main.c");
    // From the caret at the start, a second caret is added on the line below, so COMMENT, END and
    // the typed ';' act on both lines.
    model.apply(KeyCommand.ADD_CARET_DOWN, false);
    model.apply(KeyCommand.COMMENT, false);
    assertEquals("// a\n// b\n", model.text());
    model.apply(KeyCommand.END, false);
    model.type(';');
    assertEquals("// a;\n// b;\n", model.text());
    // One undo removes both semicolons, so a keystroke applied at two carets is one step.
    model.apply(KeyCommand.UNDO, false);
    assertEquals("// a\n// b\n", model.text());
  }

  @Test
  void aSelectionShrunkToNothingLeavesTheNextEditUnselected() {
    EditorModel model = new EditorModel("ab\n", new WorkspaceCompletions("main.c", Map.of()),
        LockedWords.of(Profiles.SANDBOX), "main.c");
    // Shift+Right then Shift+Left leaves a selection of zero length. Typing x and y must insert
    // before "ab" rather than replace the a.
    model.apply(KeyCommand.RIGHT, true);
    model.apply(KeyCommand.LEFT, true);
    model.type('x');
    model.type('y');
    assertEquals("xyab\n", model.text());
    model.apply(KeyCommand.RIGHT, true);
    model.apply(KeyCommand.LEFT, true);
    // With the same empty selection, BACKSPACE deletes only the y left of the caret: "xyab"
    // becomes "xab", then z gives "xzab".
    model.apply(KeyCommand.BACKSPACE, false);
    model.type('z');
    assertEquals("xzab\n", model.text());
  }
}
