/*
 * Places a terminal in a server level, writes two files to it, checks that a name escaping the
 * project is refused, and saves. A second server opened on the same folder must give back a
 * terminal at the same position with the same files and the same main.c text.
 */
package telretra.common.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.common.TelretraContent;

class TerminalBlockTest {

  private static final GameProfile HOST = new GameProfile(new UUID(1, 2), "Player");
  /**
   * A small program that returns 7, used both for the kept file and for the refused write.
   */
  private static final String PROGRAM = "int main(void) {\n  return 7;\n}\n";

  @Test
  void aPlacedTerminalKeepsItsProjectOverARestart(@TempDir Path dir) {
    // Content is registered only if the registry does not yet hold the terminal, so a second
    // registration in the same JVM is avoided.
    if (class_2378.field_11146.method_10221(TelretraContent.TERMINAL) == null) {
      TelretraContent.register();
    }
    MinecraftServer server = new MinecraftServer(dir, HOST);
    class_3218 level = server.method_30002();
    class_2338 pos = new class_2338(4, 65, 0);
    level.method_8652(pos, TelretraContent.TERMINAL.method_9564(), 3);
    TerminalBlockEntity terminal = (TerminalBlockEntity) level.method_8321(pos);
    terminal.write("main.c", PROGRAM);
    terminal.write("util.h", "int twice(int x);\n");
    // A file name outside the project rule is refused.
    assertFalse(terminal.write("../main.c", PROGRAM));
    // Only what this save stores reaches the second server built on the same folder.
    server.save();

    class_3218 reopened = new MinecraftServer(dir, HOST).loadWorlds().method_30002();
    TerminalBlockEntity kept = (TerminalBlockEntity) reopened.method_8321(pos);
    // Both files, main.c and util.h, must match; the refused ../main.c was never added to either
    // side.
    assertEquals(terminal.files(), kept.files());
    assertEquals(PROGRAM, kept.text("main.c"));
  }
}
