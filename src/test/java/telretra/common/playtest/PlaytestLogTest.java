/*
 * Tests the playtest log, which writes one JSON object per line. The first test sets the log path
 * in the server properties file, loads that config, has the beacon block log a placement and then
 * logs a mission start, and checks that an event sent after stop is not written. The second test
 * starts the log directly on a file with a cap and checks that writing ends once the cap is
 * reached.
 */
package telretra.common.playtest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.common.TelretraContent;
import telretra.common.server.TelretraServer;
import telretra.content.ContentId;

class PlaytestLogTest {

  private static final GameProfile HOST = new GameProfile(new UUID(1, 2), "Player");

  @Test
  void theConfiguredLogRecordsWhatPlayersDo(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("config"));
    Files.writeString(dir.resolve("config/telretra-server.properties"), "playtest.log.path=logs/playtest.log\n");
    // The properties give a relative path, and the file is read back from dir/logs, so the path
    // resolves against the second argument, the game directory.
    TelretraServer.initialize(dir.resolve("config"), dir);
    TelretraServer.loadConfig();
    // Content is registered only if the registry does not yet know the beacon, so a second
    // registration in the same JVM is avoided.
    if (class_2378.field_11146.method_10221(TelretraContent.CONSTRUCTION_BEACON) == null) {
      TelretraContent.register();
    }
    MinecraftServer server = new MinecraftServer(dir.resolve("world"), HOST);
    class_3218 level = server.method_30002();
    class_2338 pos = new class_2338(0, 64, 0);
    level.method_8652(pos, TelretraContent.CONSTRUCTION_BEACON.method_9564(), 3);
    // This call on the beacon block, given the level, position, a player and an item stack, is
    // what yields the sandbox beacon_placed line checked first below.
    TelretraContent.CONSTRUCTION_BEACON.method_9567(level, pos, level.method_8320(pos),
        new ServerPlayer(server, level, HOST), new class_1799(TelretraContent.CONSTRUCTION_BEACON_ITEM, 1));
    // This becomes the second line; the asserts below read the mission id from it and 12 as
    // source_lines.
    PlaytestLog.global().runStarted(9, HOST.id(), new ContentId("telretra", "first_steps"), 12);
    PlaytestLog.stop();
    // Sent after stop, so it must not add a third line; the size check of 2 depends on that.
    PlaytestLog.global().hubOpened(41, HOST.id());

    List<String> lines = Files.readAllLines(dir.resolve("logs/playtest.log"));
    assertEquals(2, lines.size());
    var placed = JsonParser.parseString(lines.get(0)).getAsJsonObject();
    assertEquals("sandbox", placed.get("event").getAsString());
    assertEquals("beacon_placed", placed.get("action").getAsString());
    assertEquals(HOST.id().toString(), placed.get("player").getAsString());
    var started = JsonParser.parseString(lines.get(1)).getAsJsonObject();
    assertEquals("telretra:first_steps", started.get("mission").getAsString());
    assertEquals(12, started.get("source_lines").getAsInt());
  }

  @Test
  void writingStopsAtTheCap(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("playtest.log");
    // The cap is 120: the sandbox line is written, but the firstRun line, carrying a 100-character
    // note, would go past it, so the file ends with one line.
    PlaytestLog.start(file, 120);
    PlaytestLog.global().sandbox(50, HOST.id(), "automaton_placed");
    PlaytestLog.global().firstRun(51, HOST.id(), null, "joined", Map.of("note", "x".repeat(100)));
    PlaytestLog.stop();
    assertEquals(1, Files.readAllLines(file).size());
  }
}
