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

  @TempDir
  Path dir;

  @Test
  void theEditorCompletesTypedCodeAndShowsItAsBlocks() {
    Map<String, String> files = Map.of("main.c", "#include <telretra/bot.h>\n");
    class_310 client = new class_310(new File("."));
    EditorScreen editor = new EditorScreen("main.c", files, Profiles.SANDBOX, TelretraLocale.EN_US,
        new WorkspaceCompletions("main.c", files), EditorActions.none(),
        new MinerLink(false, false, () -> VisualState.IDLE, () -> 0, () -> false, () -> 0),
        dir.resolve("telretra-editor.properties"), "advanced", true);
    client.method_1507(editor);
    editor.model().moveCaret(editor.model().buffer().positionAt(files.get("main.c").length()), false);
    for (char c : "bot_d".toCharArray()) {
      editor.method_25400(c, 0);
    }
    editor.method_25404(KeyDecoder.KEY_SPACE, 0, KeyDecoder.MOD_CONTROL);
    assertTrue(drawn(client).stream().anyMatch(text -> text.startsWith("bot_dig")), () -> drawn(client).toString());
    editor.method_25404(KeyDecoder.KEY_ENTER, 0, 0);
    assertEquals("#include <telretra/bot.h>\nbot_dig", editor.model().text());

    editor.method_25404(KeyDecoder.KEY_B, 0, KeyDecoder.MOD_CONTROL);
    assertEquals(EditorSettings.ViewChoice.BLOCKS, editor.shownView());
    assertTrue(drawn(client).contains("#include <telretra/bot.h>"), () -> drawn(client).toString());
  }

  private static List<String> drawn(class_310 client) {
    client.field_1772.drawn().clear();
    client.field_1755.method_25394(new class_4587(), 0, 0, 0f);
    return client.field_1772.drawn().stream().map(class_327.Drawn::text).toList();
  }
}
