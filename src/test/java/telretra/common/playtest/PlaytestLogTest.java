package telretra.common.playtest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.content.ContentId;

class PlaytestLogTest {

  private static final UUID PLAYER = new UUID(1, 2);
  private static final ContentId MISSION = new ContentId("telretra", "first_steps");

  @Test
  void recordsARunAsJsonLinesUntilTheCap(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("logs/playtest.log");
    PlaytestLog.start(file, 0);
    PlaytestLog.global().compiled(5, PLAYER, MISSION, false, List.of("E0101"));
    PlaytestLog.global().runStarted(9, PLAYER, MISSION, 12);
    PlaytestLog.global().stopped(40, PLAYER, MISSION);
    PlaytestLog.stop();
    PlaytestLog.global().hubOpened(41, PLAYER);

    List<String> lines = Files.readAllLines(file);
    assertEquals(3, lines.size());
    var started = JsonParser.parseString(lines.get(1)).getAsJsonObject();
    assertEquals("run_started", started.get("event").getAsString());
    assertEquals(9, started.get("tick").getAsLong());
    assertEquals(PLAYER.toString(), started.get("player").getAsString());
    assertEquals("telretra:first_steps", started.get("mission").getAsString());
    assertEquals("E0101",
        JsonParser.parseString(lines.get(0)).getAsJsonObject().getAsJsonArray("codes").get(0).getAsString());

    // Restarted with a cap just above the file's size: one more short line fits, a long one not.
    long size = Files.size(file);
    PlaytestLog.start(file, size + 120);
    PlaytestLog.global().sandbox(50, PLAYER, "automaton_placed");
    PlaytestLog.global().firstRun(51, PLAYER, null, "joined", java.util.Map.of("note", "x".repeat(100)));
    PlaytestLog.stop();
    assertEquals(4, Files.readAllLines(file).size());
  }
}
