/*
 * Drives an in-process host with the same verbs a player would type, one fresh host and world per
 * test. Each batch of verbs prints into a shared buffer. The buffer is split into lines, appended
 * to the running list and cleared, so assertions can read either the whole history or just the
 * last printed line. Most tests place a terminal and a miner, then use a helper that opens the
 * terminal's editor, types a C program around a body and runs it for 40 ticks.
 */
package telretra.common.automaton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

/** Robots in the world, driven through the host as a player: put, carried, upgraded, zoned, shown, housed. */
class WorldJobsTest {

    /** A terminal, and beside it a miner facing north at 2 64 0 with stone in front of it. */
    private static final List<String> MINER_AT_A_TERMINAL = List.of("give telretra:terminal", "use 0 63 0 up",
            "give telretra:miner", "use 2 63 0 up", "give stone", "use 2 64 -1 up");

    /**
     * An instance field, so each test gets its own empty world directory.
     */
    @TempDir
    Path game;

    /**
     * The host prints here. It is cleared after every batch, while the list below keeps all lines
     * in order.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<String> lines = new ArrayList<>();
    private Host host;

    @Test
    void aPlacedRobotIsThePlayersAndHittingItCarriesItWithItsCargoToWhereItIsPutAgain() throws IOException {
        // The host must exist before any verb runs.
        start();
        run(MINER_AT_A_TERMINAL);
        // Unlike the zoning test below, this test places a construction beacon before the robot
        // digs.
        run("give telretra:construction_beacon", "use 0 63 5 up");
        runProgram("bot_dig();");
        // Picks the robot up, puts it down at 2 63 3 and places a chest at 2 64 2. That is one
        // block north of the robot's new spot, the same offset the stone had from its first spot.
        run("hit miner", "use 2 63 3 up", "give chest", "use 2 64 2 up");
        runProgram("bot_store(\"minecraft:stone\", 1);");
        // Prints the chest's block and contents as the last line, which the assertion reads.
        run("block 2 64 2");
        host.stop();

        // The stone in the chest can only have come from the robot's earlier dig. This shows the
        // cargo travelled with the robot.
        assertEquals("[block] Block{minecraft:chest} {Items:[{Slot:0,id:\"minecraft:stone\",Count:1}]}", lines.getLast());
    }

    @Test
    void upgradeCardsAndModuleKitsInstallOnTheRobot() throws IOException {
        start();
        // Each interact applies the item just given to the miner: first the cargo card, then the
        // module kit.
        run("give telretra:miner", "use 2 63 0 up", "give telretra:cargo_t2", "interact miner",
                "give telretra:builder_module", "interact miner");
        host.stop();

        assertTrue(lines.contains("[chat] Cargo Tier 2 installed: 34 slots"), lines::toString);
        // The module message must be the last line printed and must name bot_place.
        assertTrue(lines.getLast().startsWith("[chat] Builder Module installed: ") && lines.getLast().contains("bot_place"),
                lines::toString);
    }

    @Test
    void aRobotDiggingOutsideItsOwnersConstructionZoneIsStopped() throws IOException {
        start();
        run(MINER_AT_A_TERMINAL);
        // No construction beacon is placed here, so the dig into the stone at 2 64 -1 is outside
        // any zone.
        runProgram("bot_dig();");
        host.stop();

        assertTrue(lines.contains("[chat] The robot left the beacon's area at 2, 64, -1."), lines::toString);
    }

    @Test
    void aScreenLinkedToTheRobotShowsWhatItsProgramPrints() throws IOException {
        start();
        run(MINER_AT_A_TERMINAL);
        run("give telretra:screen", "use 0 63 3 up", "use 0 63 3");
        runProgram("printf(\"hi\\n\");");
        run("block 0 63 3");
        host.stop();

        // The screen block's data holds the lines the program printed.
        assertTrue(lines.getLast().contains("telretra_lines:[\"hi\"]"), lines::toString);
    }

    @Test
    void aWorkshopBeaconBuildsTheWorkshopAndWelcomesTheFirstTime() throws IOException {
        start();
        // The block query prints the chest the first beacon built. The second beacon, far from the
        // first, must not repeat the welcome.
        run("give telretra:workshop_beacon", "use 0 63 0 up", "block 2 63 -2", "give telretra:workshop_beacon",
                "use 10 63 10 up");
        host.stop();

        // The welcome appears exactly once across both beacons.
        assertEquals(1, lines.stream().filter(line -> line.equals("[chat] Welcome to your workshop!")).count(), lines::toString);
        assertTrue(lines.contains("[block] Block{minecraft:chest} {Items:[]}"), lines::toString);
    }

    private void start() throws IOException {
        // Auto-flush pushes each print into the buffer at once, so a batch's output is complete
        // when it is read.
        host = new Host(game, new PrintStream(out, true, StandardCharsets.UTF_8));
        host.start();
    }

    /** Opens the terminal's editor in the text view, types main() around {@code body} and runs it for 40 ticks. */
    private void runProgram(String body) {
        run("use 0 63 0");
        // Toggles views with ctrl+b up to three times until the screen line shows the text view.
        // If it never does, typing goes ahead anyway.
        for (int i = 0; i < 3 && !run("screen").contains("[screen] Text"); i++) {
            run("key ctrl+b");
        }
        // Select-all first, so the typed program replaces the editor's content. Escape closes the
        // editor, so the next batch starts from the world.
        run("key ctrl+a", "type #include <stdio.h>", "key enter", "type #include <telretra/bot.h>", "key enter",
                "type int main(void) { " + body + " return 0; }", "click Run", "tick 40", "key escape");
    }

    private List<String> run(List<String> verbs) {
        return run(verbs.toArray(String[]::new));
    }

    /** Runs the verbs; what they printed is kept in {@link #lines} and returned. */
    private List<String> run(String... verbs) {
        for (String verb : verbs) {
            host.run(verb);
        }
        // Clearing the buffer after reading means the returned list holds only this batch's
        // output.
        List<String> printed = out.toString(StandardCharsets.UTF_8).lines().toList();
        out.reset();
        lines.addAll(printed);
        return printed;
    }
}
