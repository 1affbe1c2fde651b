/*
 * Tests that turning C text into a block document, and then applying block gestures to it, gives
 * plain text edits against the source it came from. Each test projects a small program with
 * Projector and picks blocks by path, with the first index naming a top-level item and later
 * indices naming nested statements. It then checks the BlockChange, either as raw edits or by
 * applying it to the same text. A field edit that does not parse is refused before any change is
 * made.
 */
package telretra.lang.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import telretra.lang.libc.StandardHeaders;

class BlockEditsTest {

  /**
   * Offsets below come from indexOf into this text, so its indentation and line breaks are part of
   * what is checked. Path 1 is main, and its children 0, 1 and 2 are the dig, turn and return
   * statements.
   */
  private static final String TEXT = """
      #include <telretra/bot.h>
      int main(void) {
          bot_dig();
          bot_turn_left();
          return 0;
      }
      """;

  private static BlockDocument document() {
    return Projector.project("main.c", TEXT, StandardHeaders::new);
  }

  @Test
  void projectionKeepsSourceOffsets() {
    BlockDocument document = document();
    // The call's start offset is the offset of its name in TEXT, so projection keeps source
    // positions and does not renumber them.
    Block call = document.resolve(Block.Path.of(1, 1)).orElseThrow();
    assertEquals(Block.Kind.CALL, call.kind());
    assertEquals(TEXT.indexOf("bot_turn_left"), call.start());
    assertEquals("bot_turn_left", call.field(FieldRole.NAME).orElseThrow().text());
  }

  @Test
  void gesturesBecomeTheTextEditsTheyStandFor() {
    BlockDocument document = document();
    BlockChange delete = BlockEdits.apply(document,
        new BlockEdit.Delete(List.of(Block.Path.of(1, 0))), StandardHeaders::new);
    // Deleting a statement that stands alone on its line removes the whole line, from its
    // indentation through its line break, which is 15 characters here.
    int line = TEXT.indexOf("    bot_dig");
    assertEquals(List.of(new BlockChange.Edit(line, "    bot_dig();\n".length(), "")),
        delete.edits());

    BlockChange insert = BlockEdits.apply(document,
        new BlockEdit.Insert(new BlockEdit.Slot(Block.Path.of(1), 2), "while (1) {\n    bot_dig();\n}"),
        StandardHeaders::new);
    // Slot index 2 puts the snippet before the return. Its lines are reindented to the body's four
    // spaces, with the nested call at eight. The focus offset is compared with where return 0;
    // starts in the unedited text.
    assertEquals(TEXT.replace("    return 0;",
        "    while (1) {\n        bot_dig();\n    }\n    return 0;"), insert.applyTo(TEXT));
    assertEquals(TEXT.indexOf("return 0;"), insert.focusStart());

    BlockChange field = BlockEdits.apply(document,
        new BlockEdit.ReplaceField(Block.Path.of(1, 2), FieldRole.VALUE, "1"), StandardHeaders::new);
    assertEquals(TEXT.replace("return 0", "return 1"), field.applyTo(TEXT));

    // A replacement that is not a complete value, such as the dangling 1 +, raises
    // IllegalArgumentException instead of giving an edit.
    assertThrows(IllegalArgumentException.class, () -> BlockEdits.apply(document,
        new BlockEdit.ReplaceField(Block.Path.of(1, 2), FieldRole.VALUE, "1 +"),
        StandardHeaders::new));
  }

  @Test
  void codeSharingALineWithABlockStaysInItsOwnPlace() {
    String text = "int main(void) {\n    bot_dig(); bot_turn_left();\n    if (1) { bot_dig(); }\n#define N 2\n"
        + "    return N;\n}\n";
    BlockDocument document = Projector.project("main.c", text, StandardHeaders::new);
    // The #define sits inside main's body, so main stays the only top-level item.
    assertEquals(1, document.items().size());

    BlockChange comment = BlockEdits.apply(document,
        new BlockEdit.Comment(List.of(Block.Path.of(0, 0))), StandardHeaders::new);
    // Commenting out the first of two calls that share a line moves the second call onto a line of
    // its own at the body's indentation, so the // does not swallow it.
    assertEquals(text.replace("bot_dig(); bot_turn_left();", "// bot_dig();\n    bot_turn_left();"),
        comment.applyTo(text));

    BlockChange insert = BlockEdits.apply(document,
        new BlockEdit.Insert(new BlockEdit.Slot(Block.Path.of(0, 2), 1), "bot_dig();"), StandardHeaders::new);
    // Path (0, 2) is the one-line if, and slot 1 follows its only call. The call keeps its place
    // and trailing space, and the new call and the closing brace each get their own line.
    assertEquals(text.replace("bot_dig(); }", "bot_dig(); \n    bot_dig();\n    }"), insert.applyTo(text));
  }
}
