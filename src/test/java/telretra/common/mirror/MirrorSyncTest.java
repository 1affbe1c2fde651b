/*
 * Starts a server with a terminal at 0 65 -3 and a mirror sync rooted in a temporary folder. Text
 * the terminal writes must appear in the mirror under a slug built from the dimension and
 * position. An outside CRLF edit to that file is then picked up on later sync ticks, normalised to
 * LF and written back into the terminal. The listener must report the change once, with the same
 * text. The sync is always stopped at the end.
 */
package telretra.common.mirror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.common.TelretraContent;
import telretra.common.terminal.TerminalBlockEntity;

class MirrorSyncTest {

  @Test
  void aTerminalsProjectIsMirroredAndAnOutsideEditComesBack(@TempDir Path dir) throws Exception {
    MinecraftServer server = new MinecraftServer(dir.resolve("world"), new GameProfile(new UUID(1, 2), "Player"));
    class_3218 level = server.method_30002();
    class_2338 pos = new class_2338(0, 65, -3);
    level.method_8652(pos, TelretraContent.TERMINAL.method_9564(), 3);
    TerminalBlockEntity terminal = (TerminalBlockEntity) level.method_8321(pos);
    Map<String, String> changed = new HashMap<>();
    // The listener records changed files by name and ignores notifications.
    MirrorSync sync = MirrorSync.start(server, dir.resolve("mirror"), new MirrorSync.Listener() {
      @Override
      public void fileChanged(TerminalBlockEntity t, String file, String content) {
        changed.put(file, content);
      }

      @Override
      public void notify(TerminalBlockEntity t, class_2561 message) {}
    });
    try {
      assertTrue(terminal.write("main.c", "int main(void) { return 1; }\n"));
      // The slug joins namespace, path and coordinates with tildes. Negative numbers keep their
      // minus sign.
      Path main = dir.resolve("mirror/terminals/minecraft~overworld~0~65~-3/main.c");
      assertEquals("int main(void) { return 1; }\n", Files.readString(main));

      // The push's own echo is ignored; the editor's save (CRLF) comes back normalised.
      Files.writeString(main, "int main(void) {\r\n  return 2;\r\n}\r\n");
      // The file change is noticed asynchronously, so this polls for up to 499 ticks with 10 ms
      // pauses. It stops at the first reported change.
      for (long tick = 1; tick < 500 && changed.isEmpty(); tick++) {
        sync.tick(tick);
        Thread.sleep(10);
      }
      assertEquals("int main(void) {\n  return 2;\n}\n", terminal.text("main.c"));
      // Exactly one change is reported, carrying the same text the terminal now holds.
      assertEquals(Map.of("main.c", terminal.text("main.c")), changed);
    } finally {
      // Stopped in finally, so the sync never outlives a failed assertion.
      sync.stop();
    }
  }
}
