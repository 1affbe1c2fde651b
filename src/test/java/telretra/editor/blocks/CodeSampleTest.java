/*
 * Checks that a sample projected after its prelude lays out only its own code as block texts: the
 * include and the prototype yield no placed block. A key ending in ".if" gets the "if %s"
 * template, so the if block reads "if ready()". Width is measured as string length.
 */
package telretra.editor.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import telretra.lang.blocks.BlockDocument;

class CodeSampleTest {

  @Test
  void aSampleShowsItsOwnCodeAsBlocksAfterItsPrelude() {
    BlockDocument sample = CodeSample.project("int main(void) {\n    if (ready()) {\n        bot_dig();\n    }\n}",
        "#include <telretra/bot.h>\nint ready(void);");
    BlockLayout layout = new BlockLayout(String::length, 9, 200,
        (block, text) -> Callee.sentence(block, text, key -> key.endsWith(".if")
            ? Optional.of("if %s") : Optional.empty(), Map.of()));
    assertEquals(List.of("int main(void)", "if ready()", "bot_dig()"),
        layout.placed(sample).stream().map(BlockLayout.Placed::text).toList());
  }
}
