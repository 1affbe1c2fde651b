/*
 * Plays the host example as a player would, one separate JVM per test, through scripted commands
 * such as give, use, click, key, type and tick. Each test builds a script, hands it to play, and
 * checks the printed transcript, whose lines carry prefixes such as [screen], [chat], [block] and
 * [hud]. Some tests also read files the host wrote into the temporary game folder. play appends
 * quit to every script and closes the input after it.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host example started as its own game, as a player drives it: terminal, miner, editor, disk mirror. */
class HostTest {

  /**
   * Gives and places a terminal and a miner, moves the player beside them, uses the terminal,
   * switches its editor to Blocks and then Split, and selects all so the next typing replaces the
   * file.
   */
  private static final String SETUP = """
      give telretra:terminal
      use 0 64 0 up
      give telretra:miner
      use 1 64 0 up
      tp 0 65 2
      use 0 64 0
      click Blocks
      click Split
      key ctrl+a
      """;

  @Test
  void theEditorSavesChecksAndRunsAProgramThatReadsTheConsole(@TempDir Path game) throws Exception {
    // Saving a lone "X" must fail to compile. On input "x21" the first scanf %d reads nothing and
    // returns 0, so %c takes 'x' and the next %d takes 21, which prints "got x42".
    String out = play(game, SETUP + """
        type X
        key ctrl+s
        key ctrl+a
        type #include <stdio.h>
        key enter
        type int main(void) { int n = 0; char c = 0; if (scanf("%d", &n) == 0) scanf("%c", &c); scanf("%d", &n); printf("got %c%d\\n", c, n * 2); return 0; }
        click Compile
        key f5
        tick 10
        click waiting for input
        type x21
        key enter
        tick 10
        screen
        """);
    // The error comes from the "X" saved first, not from the program typed after it.
    assertTrue(out.contains("error: expected a declaration before “X”"), out);
    assertTrue(out.contains("[chat] Program started."), out);
    assertTrue(out.contains("[screen] got x42"), out);
    assertTrue(out.contains("[chat] The program ended with exit code 0."), out);
  }

  @Test
  void everyMissionsReferenceWinsItInTheNumbersItsReportGives(@TempDir Path game) throws Exception {
    // One script holds all three missions, run one after another in the same game.
    StringBuilder lines = new StringBuilder();
    for (String mission : new String[] {"first_steps", "dig_in", "exam_sum"}) {
      // The editor keeps the view it was switched to.
      String view = lines.isEmpty() ? "click Blocks\nclick Split\n" : "";
      // Starts the mission, lets it settle for three ticks, opens the block at 1 65 -1 and selects
      // all so the reference replaces what is there.
      lines.append("/telretra start telretra:").append(mission).append("\ntick 3\nuse 1 65 -1\n").append(view)
          .append("key ctrl+a\n");
      for (String line : Files.readAllLines(telretra.content.pack.ContentPackTest.builtin()
          .resolve("data/telretra/telretra/references/" + mission + ".c"))) {
        // An empty reference line only presses Enter, because typing an empty string would add
        // nothing.
        lines.append(line.isEmpty() ? "" : "type " + line + "\n").append("key enter\n");
      }
      // Runs the program, gives it 400 ticks, prints the screen holding the report, then closes it
      // and stops the mission before the next one starts.
      lines.append("key f5\ntick 400\nscreen\nkey escape\n/telretra stop\n");
    }
    // The back-reference makes the reference line repeat the exact cycles and ticks of the run, so
    // a count of 3 means every mission matched.
    String out = play(game, lines.toString());
    // The report gives the reference's numbers only after a success.
    assertEquals(3, java.util.regex.Pattern.compile("\\[screen] (\\d+ cycles, \\d+ ticks)\n\\[screen] Reference solution: \\1\n")
        .matcher(out).results().count(), out);
  }

  @Test
  void aDeletedTabDeletesItsOwnFile(@TempDir Path game) throws Exception {
    // Ctrl+N opens a new tab named util.h, and the first block dump shows it. Ctrl+Shift+Delete
    // asks for a confirmation, Enter gives it, and the second dump is taken after that.
    String out = play(game, SETUP + """
        key ctrl+n
        type util.h
        key enter
        block 0 64 0
        key ctrl+shift+delete
        screen
        key enter
        block 0 64 0
        """);
    assertTrue(out.contains(",util.h:\"\"}"), out);
    assertFalse(out.contains("was refused"), out);
    assertTrue(out.contains("[screen] Delete util.h? Press Enter to confirm."), out);
    // Only the dump after the confirmed delete is checked, since the earlier one still lists the
    // file.
    assertFalse(out.substring(out.lastIndexOf("[block]")).contains("util.h"), out);
  }

  @Test
  void aTerminalSavedAfterARestartMakesNoDiskBackup(@TempDir Path game) throws Exception {
    // Saves once, restarts the host, then saves a new body into the same terminal.
    String out = play(game, SETUP + """
        type int main(void) { return 1; }
        key ctrl+s
        restart
        tick 5
        use 0 64 0
        key ctrl+a
        type int main(void) { return 2; }
        key ctrl+s
        tick 5
        """);
    assertFalse(out.contains(".bak"), out);
    // The terminal's folder is named after its dimension and coordinates, and the second save
    // replaced the first without a backup.
    assertEquals("int main(void) { return 2; }",
        Files.readString(game.resolve("telretra/world/terminals/minecraft~overworld~0~64~0/main.c")), out);
  }

  @Test
  void aBrokenTerminalCarriesItsProgramToWhereItIsPlacedAgain(@TempDir Path game) throws Exception {
    // Saves a program with no miner placed, breaks the terminal, and places it again at 3 64 0.
    String out = play(game, """
        give telretra:terminal
        use 0 64 0 up
        tp 0 65 2
        use 0 64 0
        click Blocks
        click Split
        key ctrl+a
        type int main(void) { return 7; }
        key ctrl+s
        key escape
        break 0 64 0
        use 3 64 0 up
        block 3 64 0
        """);
    // The placed block's data carries the saved file, so the program travelled with the item.
    assertTrue(out.contains("[block] Block{telretra:terminal} {telretra_schema_version:1,telretra_files:{main.c:\"int main(void) { return 7; }\"}}"), out);
  }

  @Test
  void rightClickingTheMinerOpensItsEditorAndSneakingItsCargo(@TempDir Path game) throws Exception {
    // Sneaking while interacting opens the miner's container, and interacting without sneaking
    // opens its editor.
    String out = play(game, """
        give telretra:miner
        use 1 64 0 up
        tp 0 65 2
        sneak on
        interact miner
        key escape
        sneak off
        interact miner
        """);
    assertTrue(out.contains("[screen] Miner (ContainerScreen)"), out);
    assertTrue(out.contains("[screen] Editor: main.c (EditorScreen)"), out);
  }

  @Test
  void theCodexBlockOpensPagesWhoseExampleRunsAndTheLibraryCopiesASnippet(@TempDir Path game) throws Exception {
    // The story is turned off in the server properties, and the restart makes the host read them
    // again.
    String out = play(game, """
        file write config/telretra-server.properties story.enabled=false
        restart
        give telretra:codex
        use 0 64 0 up
        use 0 64 0
        click Loops
        screen
        click Try it
        tick 1
        screen
        key escape
        click Library
        click Hello
        click Copy
        screen
        """);
    assertTrue(out.contains("[screen] Loops (CodexScreen)"), out);
    // The Loops page shows its example code, and Try it prints 1, 2 and 3 after one tick.
    assertTrue(out.contains("[screen] for (int i = 0; i < 6; i++) {\n[screen]     bot_move_forward();\n[screen] }"), out);
    assertTrue(out.contains("[screen] 1\n[screen] 2\n[screen] 3\n"), out);
    assertFalse(out.contains("Expected:"), out);
    assertTrue(out.contains("[screen] Copied!"), out);
  }

  @Test
  void theHubKeyOpensTheQuestsWhoseTrackedQuestTheHudShows(@TempDir Path game) throws Exception {
    String out = play(game, """
        key k
        tick 1
        click Advancements
        key escape
        hud
        key k
        tick 1
        click Statistics
        screen
        """);
    assertTrue(out.contains("[screen] Quests (QuestsScreen)"), out);
    assertTrue(out.contains("[screen] Advancements (class_457)"), out);
    assertTrue(out.contains("[hud] A Miner of Your Own"), out);
    assertTrue(out.contains("[screen] Statistics (StatsScreen)"), out);
    // With nothing unlocked yet, the statistics report none of the three codex entries.
    assertTrue(out.contains("[screen] Codex entries unlocked: 0/3"), out);
  }

  @Test
  void holdingAnIngredientUnlocksTheTelretraRecipesThatUseIt(@TempDir Path game) throws Exception {
    // Redstone held in the inventory should unlock the Terminal recipe in the hub's list.
    String out = play(game, """
        give redstone
        key k
        tick 1
        click Codex
        click Recipes
        screen
        """);
    assertTrue(out.contains("[screen] Recipes (RecipesScreen)"), out);
    assertTrue(out.contains("[screen] Terminal"), out);
  }

  /** Runs the host in its own JVM on the game folder, feeding it the lines; returns what it printed. */
  private static String play(Path game, String lines) throws IOException, InterruptedException {
    // Uses the java binary of the running JVM and its classpath, and merges stderr into stdout so
    // one stream holds the whole transcript.
    Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "host.Host", game.toString())
        .redirectErrorStream(true).start();
    host.getOutputStream().write((lines + "quit\n").getBytes(StandardCharsets.UTF_8));
    // Closing stdin marks the end of the script after the appended quit.
    host.getOutputStream().close();
    // Reading the output to its end before waiting keeps the child from blocking on a full pipe.
    String out = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Fails after two minutes instead of hanging, and shows the transcript read so far.
    assertTrue(host.waitFor(2, TimeUnit.MINUTES), out);
    return out;
  }
}
