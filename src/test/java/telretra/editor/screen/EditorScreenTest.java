/*
 * Opens EditorScreen on an in-memory file map and drives it through its key, character and mouse
 * handlers. Results are read from the model and from the drawn texts. The tests cover four things:
 * Ctrl+Space completion accepted with Enter; Ctrl+B switching to the blocks view; Ctrl+G jumping
 * to a definition in the same file; and a theme and font size chosen in one editor showing up in
 * the next editor opened on the same settings file.
 */
package telretra.editor.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.common.automaton.VisualState;
import telretra.editor.model.MinerLink;
import telretra.i18n.TelretraLocale;
import telretra.lang.profile.Profiles;

class EditorScreenTest {

  /**
   * JUnit gives each test its own folder, so the settings file starts absent and one test's
   * choices never reach another.
   */
  @TempDir
  Path dir;

  @Test
  void theEditorCompletesTypedCodeAndShowsItAsBlocks() {
    Map<String, String> files = Map.of("main.c", "#include <telretra/bot.h>\n");
    class_310 client = new class_310(new File("."));
    EditorScreen editor = open(client, files);
    editor.model().moveCaret(editor.model().buffer().positionAt(files.get("main.c").length()), false);
    for (char c : "bot_d".toCharArray()) {
      editor.method_25400(c, 0);
    }
    editor.method_25404(KeyDecoder.KEY_SPACE, 0, KeyDecoder.MOD_CONTROL);
    // The completion entry is matched by prefix, since only its start is known to be the name.
    assertTrue(drawn(client).stream().anyMatch(text -> text.startsWith("bot_dig")), () -> drawn(client).toString());
    editor.method_25404(KeyDecoder.KEY_ENTER, 0, 0);
    // Enter puts in exactly the chosen name, with no newline or parentheses added.
    assertEquals("#include <telretra/bot.h>\nbot_dig", editor.model().text());

    editor.method_25404(KeyDecoder.KEY_B, 0, KeyDecoder.MOD_CONTROL);
    assertEquals(EditorSettings.ViewChoice.BLOCKS, editor.shownView());
    // In the blocks view, the include line is drawn as a text of its own.
    assertTrue(drawn(client).contains("#include <telretra/bot.h>"), () -> drawn(client).toString());
  }

  @Test
  void ctrlGJumpsToAFunctionDefinedInTheSameFile() {
    String code = "int go(void) { return 1; }\nint main(void) { return go(); }\n";
    EditorScreen editor = open(new class_310(new File(".")), Map.of("main.c", code));
    // The caret goes on the call inside main, the last "go", and Ctrl+G must move it to the first
    // "go", the name in its definition.
    editor.model().moveCaret(editor.model().buffer().positionAt(code.lastIndexOf("go")), false);
    editor.method_25404(KeyDecoder.KEY_G, 0, KeyDecoder.MOD_CONTROL);
    assertEquals(editor.model().buffer().positionAt(code.indexOf("go")), editor.model().caret());
  }

  @Test
  void theThemeAndFontSizeChosenInOneEditorOpenTheNext() {
    class_310 client = new class_310(new File("."));
    EditorScreen editor = open(client, Map.of("main.c", ""));
    // One Ctrl+= is expected to show as 125% in the next editor.
    editor.method_25404(KeyDecoder.KEY_EQUAL, 0, KeyDecoder.MOD_CONTROL);
    client.field_1772.drawn().clear();
    editor.method_25394(new class_4587(), 0, 0, 0f);
    class_327.Drawn theme = client.field_1772.drawn().stream().filter(d -> d.text().equals("Dark")).findFirst().orElseThrow();
    // Clicking one pixel inside the drawn "Dark" label changes the theme, which the next editor
    // shows as "Light".
    editor.method_25402(theme.x() + 1, theme.y() + 1, 0);
    // The first editor is closed before the second opens, and the second reads its settings from
    // the same file.
    client.method_1507(null);

    open(client, Map.of("main.c", ""));
    assertTrue(drawn(client).containsAll(List.of("Light", "125%")), () -> drawn(client).toString());
  }

  /** The editor on these files as the client opens it, its settings kept in the test's folder. */
  private EditorScreen open(class_310 client, Map<String, String> files) {
    // The settings path inside the test's folder is what carries theme and font size from one
    // editor to the next. The MinerLink suppliers report an idle state and zeros.
    EditorScreen editor = new EditorScreen("main.c", files, Profiles.SANDBOX, TelretraLocale.EN_US,
        new WorkspaceCompletions("main.c", files), EditorActions.none(),
        new MinerLink(false, false, () -> VisualState.IDLE, () -> 0, () -> false, () -> 0),
        dir.resolve("telretra-editor.properties"), "advanced", true);
    client.method_1507(editor);
    return editor;
  }

  private static List<String> drawn(class_310 client) {
    client.field_1772.drawn().clear();
    client.field_1755.method_25394(new class_4587(), 0, 0, 0f);
    return client.field_1772.drawn().stream().map(class_327.Drawn::text).toList();
  }
}
