/*
 * Runs the host once, as a separate JVM, for the whole class. It feeds the host a scripted play
 * session on standard input and collects everything the host prints, with stderr merged in, into
 * one string. Each test then looks for a block of consecutive lines in that shared output. The
 * tests therefore depend on the script's order but not on each other or on the order JUnit runs
 * them in. The temporary game directory is static, so the single setup run and every test use the
 * same world.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Missions as a player plays them in one game: list, start, hint, leave, the board, a verdict, a retry, a reload. */
class MissionsTest {

  /**
   * Static because the setup method that uses it is static and runs once for the class. The
   * directory is shared by every test below.
   */
  @TempDir
  static Path game;

  private static String out;

  @BeforeAll
  static void play() throws IOException, InterruptedException {
    // Launches the java binary and class path of the running JVM, so the child host loads the same
    // classes as this test. The game directory is its only argument.
    Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "host.Host", game.toString())
        .redirectErrorStream(true).start();
    // The script plays two runs of First Steps. The first runs whatever program the terminal holds
    // and waits 200 ticks. The retried run types a six-step program and runs it. A backslash at
    // the end of a text-block line joins it to the next, so the datapack JSON reaches the host as
    // one line. The closing quit ends the process.
    host.getOutputStream().write("""
        /telretra missions
        /telretra start telretra:first_steps
        tick 3
        tp
        /telretra hint
        /telretra stop
        tp
        give telretra:mission_board
        use 0 64 -3 up
        tp 0 65 -1
        use 0 64 -3
        screen
        click First Steps
        tick 3
        use 1 65 -1
        key f5
        tick 200
        click Retry
        tick 3
        use 1 65 -1
        click Blocks
        click Split
        key ctrl+a
        type #include <telretra/bot.h>
        key enter
        type int main(void) { for (int i = 0; i < 6; i++) bot_move_forward(); return 0; }
        key f5
        tick 200
        click Continue
        click Dig In
        tick 3
        file write world/datapacks/extra/data/demo/telretra/missions/walk.json {"act": 9, "chapter": 1, \
        "type": "lesson", "title": "Walk", "language_profile": "telretra:sandbox", "arena": {"id": "telretra:yard"}, \
        "bots": [{"type": "telretra:miner", "spawn": "start"}], "objectives": [{"type": "reach", "region": "exit"}], \
        "constraints": {"max_ticks": 1200}}
        /reload
        /telretra missions
        quit
        """.getBytes(StandardCharsets.UTF_8));
    // Closing stdin marks the end of the script. The output is read to its end before waiting, so
    // the child never blocks on a full output pipe.
    host.getOutputStream().close();
    // Blocks until the child closes its output, which happens when it exits after quit.
    out = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The wait returns false if two minutes pass first. The whole output is the failure message,
    // so a hang shows where the session stopped.
    assertTrue(host.waitFor(2, TimeUnit.MINUTES), out);
  }

  /**
   * A plain substring match. A multi-line text block passes only when its lines appear adjacent
   * and in this order, each ending in a newline.
   */
  private static void sees(String lines) {
    assertTrue(out.contains(lines), out);
  }

  @Test
  void theMissionsAreListed() {
    sees("""
        [chat] Missions:
        [chat] telretra:dig_in: Dig In
        [chat] telretra:exam_sum: Examination: Adding Up
        [chat] telretra:first_steps: First Steps
        """);
  }

  @Test
  void aStartedMissionTellsItsIntroAndTakesThePlayerToTheArena() {
    sees("""
        [chat] <Mentor> Welcome to the yard. Your miner waits at the start, facing the exit.
        [chat] <Mentor> Open the terminal, write its program and press Run.
        [chat] Mission started: First Steps
        [chat] Markers: exit
        [pos] (1.5, 65.0, 0.5) ResourceKey[minecraft:dimension / telretra:arena]
        """);
  }

  @Test
  void aHintIsRevealedAndCounted() {
    sees("""
        [chat] Hint: Each call to bot_move_forward() moves the miner one block ahead.
        [chat] Hint 1 of 2 used.
        """);
  }

  @Test
  void leavingTakesThePlayerHome() {
    sees("""
        [chat] Mission First Steps has ended.
        [pos] (0.5, 64.0, 0.5) ResourceKey[minecraft:dimension / minecraft:overworld]
        """);
  }

  @Test
  void theBoardListsTheMissionsStartsOneAndComesBackAfterTheReport() {
    // Finds the board entry, which shows 0 of 2 stars before any win. It then requires the
    // mission-start line to come after that entry and not just anywhere in the output.
    int board = out.indexOf("[screen] First Steps 0/2 stars\n");
    assertTrue(board > 0 && out.indexOf("[chat] Mission started: First Steps", board) > 0, out);
    sees("""
        [screen] Story (MissionBoardScreen)
        [chat] Mission First Steps has ended.
        [chat] Mission started: Dig In
        """);
  }

  @Test
  void aRunEndsInAVerdictInChatAndAReport() {
    sees("[chat] First Steps: failed.\n");
    sees("""
        [chat] First Steps: success!
        [chat] Star earned: fast
        [chat] Star earned: short
        """);
    sees("[screen] Mission report (ReportScreen)\n");
  }

  @Test
  void retryFromTheReportResetsTheArena() {
    // The reset line must directly follow the report screen line. This ties it to the Retry click
    // rather than to a later report.
    sees("[screen] Mission report (ReportScreen)\n[chat] The arena was reset.\n");
  }

  @Test
  void aReloadPicksUpAWorldDataPack() {
    // Before the reload no demo:walk mission exists. So only the listing after the reload can show
    // it directly after first_steps.
    sees("first_steps: First Steps\n[chat] demo:walk: Walk\n");
  }
}
