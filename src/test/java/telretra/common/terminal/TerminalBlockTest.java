package telretra.common.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.common.TelretraContent;
import telretra.common.persistence.PlayerSlots;
import telretra.common.persistence.SavedSlots;
import telretra.common.quest.QuestStore;

class TerminalBlockTest {

  private static final GameProfile HOST = new GameProfile(new UUID(1, 2), "Player");
  private static final String PROGRAM = "int main(void) {\n  return 7;\n}\n";

  @BeforeAll
  static void install() {
    // What the mod's entrypoint installs before any player acts.
    if (class_2378.field_11146.method_10221(TelretraContent.TERMINAL) == null) {
      TelretraContent.register();
    }
    PlayerSlots.install(new SavedSlots());
    QuestStore.install(new QuestStore((player, state) -> {}));
  }

  @Test
  void aDiskCopiesAProgramAndTheTerminalKeepsItOverARestart(@TempDir Path dir) {
    MinecraftServer server = new MinecraftServer(dir, HOST);
    class_3218 level = server.method_30002();
    class_2338 from = new class_2338(0, 65, 0);
    class_2338 to = new class_2338(4, 65, 0);
    level.method_8652(from, TelretraContent.TERMINAL.method_9564(), 3);
    level.method_8652(to, TelretraContent.TERMINAL.method_9564(), 3);
    ((TerminalBlockEntity) level.method_8321(from)).write("main.c", PROGRAM);

    class_3222 player = new ServerPlayer(server, level, HOST);
    server.method_3760().join(player);
    class_1799 disk = new class_1799(TelretraContent.PROGRAM_DISK, 1);
    player.method_31548().method_5447(player.method_31548().field_7545, disk);
    use(level, from, player);
    assertFalse(ProgramDisk.blank(disk));
    use(level, to, player);
    assertEquals(PROGRAM, ((TerminalBlockEntity) level.method_8321(to)).text("main.c"));

    server.save();
    class_3218 reopened = new MinecraftServer(dir, HOST).method_30002();
    assertEquals(PROGRAM, ((TerminalBlockEntity) reopened.method_8321(to)).text("main.c"));
  }

  private static void use(class_3218 level, class_2338 pos, class_3222 player) {
    class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.0,
        pos.method_10260() + 0.5), class_2350.field_11036, pos, false);
    TelretraContent.TERMINAL.method_9534(level.method_8320(pos), level, pos, player, class_1268.field_5808, hit);
  }
}
