/*
 * Builds a server with slot storage, a quest store, a config folder and built-in content
 * installed, then puts a terminal and a console screen in its level. The screen is used twice:
 * once with no robot nearby, which only answers in chat, and once after a claimed miner is added
 * beside the terminal. A C program written to the terminal is started through ServerNet.control,
 * the server is ticked, and the screen must then hold the line the program printed.
 */
package telretra.common.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.common.TelretraContent;
import telretra.common.automaton.MinerEntity;
import telretra.common.content.BuiltinContent;
import telretra.common.net.Payloads;
import telretra.common.net.ServerNet;
import telretra.common.persistence.PlayerSlots;
import telretra.common.persistence.SavedSlots;
import telretra.common.quest.QuestStore;
import telretra.common.server.TelretraServer;
import telretra.content.world.Direction;

class ConsoleScreenBlockTest {

  private static final GameProfile HOST = new GameProfile(new UUID(1, 2), "Player");

  @Test
  void aScreenLinkedToTheNearestRobotShowsWhatItsProgramPrints(@TempDir Path dir) {
    // Registration is skipped if SCREEN is already in the registry, so running after other tests
    // in the same JVM does not register content twice.
    if (class_2378.field_11146.method_10221(TelretraContent.SCREEN) == null) {
      TelretraContent.register();
    }
    // Slot storage and the quest store are installed before the server is built; the quest store's
    // callback ignores every update.
    PlayerSlots.install(new SavedSlots());
    QuestStore.install(new QuestStore((player, state) -> {}));
    TelretraServer.initialize(dir.resolve("config"), dir);
    // Built-in content is read from the build output folder, so resources must be built before
    // this test runs.
    BuiltinContent.locate(Path.of("target/classes/resourcepacks/telretra-core"));
    MinecraftServer server = new MinecraftServer(dir.resolve("world"), HOST);
    TelretraServer.starting(server);
    class_3218 level = server.method_30002();
    class_3222 player = new ServerPlayer(server, level, HOST);
    server.method_3760().join(player);
    class_2338 at = new class_2338(0, 64, 0);
    // The screen is three blocks from the terminal along z; the miner goes one block from the
    // terminal along x.
    class_2338 screenAt = new class_2338(0, 64, 3);
    level.method_8652(at, TelretraContent.TERMINAL.method_9564(), 3);
    level.method_8652(screenAt, TelretraContent.SCREEN.method_9564(), 3);

    TelretraContent.SCREEN.method_9534(level.method_8320(screenAt), level, screenAt, player, class_1268.field_5808,
        new class_3965(class_243.method_24953(screenAt), class_2350.field_11036, screenAt, false));
    // The chat holds only this line, so a use with no robot nearby sends nothing else.
    assertEquals(List.of("No robot is near this screen."), player.chat());

    MinerEntity miner = TelretraContent.MINER.method_5883(level);
    miner.placeAt(new class_2338(1, 64, 0), Direction.NORTH);
    // The miner is claimed by the player who will use the screen before it is added to the level.
    miner.claim(player.method_5667());
    level.method_8649(miner);
    TelretraContent.SCREEN.method_9534(level.method_8320(screenAt), level, screenAt, player, class_1268.field_5808,
        new class_3965(class_243.method_24953(screenAt), class_2350.field_11036, screenAt, false));
    TerminalBlockEntity terminal = (TerminalBlockEntity) level.method_8321(at);
    // The program prints one line ending in a newline; the screen must then hold it without the
    // newline.
    terminal.write("main.c", "#include <stdio.h>\n\nint main(void) {\n  printf(\"hi from the bot\\n\");\n  return 0;\n}\n");
    ServerNet.control(player, terminal, Payloads.RunControl.Command.RUN, TelretraServer.UNITS);
    // Forty ticks are the time the test allows for the program to run and its output to reach the
    // screen.
    for (int tick = 0; tick < 40; tick++) {
      server.tick(TelretraServer::tickLevel);
    }
    assertEquals(List.of("hi from the bot"), ((ConsoleScreenBlockEntity) level.method_8321(screenAt)).lines());
  }
}
