/*
 * Wires a BlocksView over a projected document to an EditorModel of the same text, the way the
 * editor does. BlockEdits.apply turns a block edit from the view into text edits, the model
 * applies them, and applied then tells the view the result. Inserting a palette block after the
 * selected statement, and deleting it again, must each be one text edit and one undo step.
 */
package telretra.editor.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import telretra.editor.blocks.Callee;
import telretra.editor.model.EditorModel;
import telretra.editor.model.KeyCommand;
import telretra.editor.model.LockedWords;
import telretra.lang.blocks.BlockChange;
import telretra.lang.blocks.BlockEdit;
import telretra.lang.blocks.BlockEdits;
import telretra.lang.blocks.Palette;
import telretra.lang.blocks.PaletteCategory;
import telretra.lang.blocks.Projector;
import telretra.lang.edit.LibraryIndexes;
import telretra.lang.libc.StandardHeaders;
import telretra.lang.profile.Profiles;

class BlocksViewTest {

  private static final String TEXT =
      "#include <telretra/bot.h>\nint main(void) {\n    bot_dig();\n    return 0;\n}\n";

  @Test
  void aBlockGestureIsOneTextEditAndOneUndoStep() {
    EditorModel model = new EditorModel(TEXT, new WorkspaceCompletions("main.c", Map.of("main.c", TEXT)),
        LockedWords.of(Profiles.SANDBOX), "main.c");
    Palette palette = Palette.standard(LibraryIndexes.standard());
    BlocksView view = new BlocksView(palette, Profiles.SANDBOX,
        Projector.project("main.c", model.text(), StandardHeaders::new), key -> Optional.empty(),
        Callee.library(palette, LibraryIndexes.standard(), "en_us"), List::of, List::of, String::length, 9);

    view.selection().followCaret(view.document(), TEXT.indexOf("bot_dig"));
    view.openCategory(PaletteCategory.AUTOMATON);
    // Only rows that carry a palette entry are searched, and the bot_turn_left call is picked by
    // its code.
    var turn = view.rows().stream().filter(row -> row.entry() != null
        && row.entry().code().equals("bot_turn_left();")).findFirst().orElseThrow();
    BlockEdit edit = view.insertion(turn.entry()).orElseThrow();
    BlockChange change = BlockEdits.apply(view.document(), edit, StandardHeaders::new);
    assertEquals(Optional.empty(), model.apply(change.edits(), change.focusStart()));
    // After the model has applied the text edits, applied updates the view, and its selection is
    // then the new block, whose NAME field the check below reads.
    view.applied(edit, change);
    assertEquals("    bot_turn_left();", model.buffer().line(3));
    assertEquals("bot_turn_left", view.selection().first().flatMap(view.document()::resolve)
        .orElseThrow().field(telretra.lang.blocks.FieldRole.NAME).orElseThrow().text());

    // DELETE with the new block selected yields a removal edit, and applying it gives back the
    // original text.
    BlockEdit delete = view.key(KeyCommand.DELETE, false).orElseThrow();
    change = BlockEdits.apply(view.document(), delete, StandardHeaders::new);
    model.apply(change.edits(), change.focusStart());
    assertEquals(TEXT, model.text());
    // A single undo brings back the inserted line, so the deletion was one step.
    model.apply(KeyCommand.UNDO, false);
    assertEquals(TEXT.replace("bot_dig();\n", "bot_dig();\n    bot_turn_left();\n"), model.text());
  }
}
