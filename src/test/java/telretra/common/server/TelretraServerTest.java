/*
 * Runs the mod end to end through Host, which takes command and verb lines as a player or operator
 * would type them and prints output lines tagged with a bracketed kind such as [chat], [loot],
 * [toast], [creative], [advancement] or [screen]. Most tests go through play, which starts a host
 * in the test's game folder, runs the lines, stops it and keeps the tagged lines in printed order.
 * The story test drives the host by hand so it can write the server properties between start and a
 * restart. The assertions fix exact chat texts, list positions and counts, so changing any message
 * or the order of output breaks them.
 */
package telretra.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

/** The mod in a game, driven through the host as a player and an operator would. */
class TelretraServerTest {

    /**
     * JUnit gives each test method its own folder, so worlds and player data saved by one test are
     * not seen by another.
     */
    @TempDir
    Path game;

    /** Starts the game in the folder, runs the lines, stops it; the chat and verb lines it printed. */
    private List<String> play(String... lines) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Host host = new Host(this.game, new PrintStream(out, true, StandardCharsets.UTF_8));
        host.start();
        for (String line : lines) {
            host.run(line);
        }
        host.stop();
        // Only lines starting with [ are kept; tests index into this list, so an extra tagged line
        // printed early shifts their positions.
        return out.toString(StandardCharsets.UTF_8).lines().filter(line -> line.startsWith("[")).toList();
    }

    @Test
    void aFreshPlayerIsWelcomedWithTheHubKeyOnceAndFindsItAllAsLeftAfterARestart() throws IOException {
        // The script starts a mission, ticks, disconnects and rejoins, then restarts the host and
        // ticks again: two places where the mission must be resumed.
        List<String> seen = play("/telretra start telretra:first_steps", "tick 5", "disconnect", "join", "restart", "tick 2");

        assertEquals("[chat] Press K to open the Telretra hub.", seen.get(0));
        // The welcome line appears once over the whole script, not again on rejoin or restart.
        assertEquals(1, seen.stream().filter(line -> line.contains("hub.")).count());
        assertEquals(List.of("[chat] Mission resumed: First Steps", "[chat] Mission resumed: First Steps"),
                seen.stream().filter(line -> line.contains("resumed")).toList());
    }

    @Test
    void theServerConfigTurnsTheStoryOff() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Host host = new Host(this.game, new PrintStream(out, true, StandardCharsets.UTF_8));
        host.start();
        // The mod reads its config from the game folder it was started with, once per process.
        Path config = TelretraServer.gameDir().resolve("config/telretra-server.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "story.enabled=false\n");
        try {
            host.run("restart");
            host.run("/telretra start telretra:first_steps");
        } finally {
            Files.delete(config);
            host.stop();
        }

        // The last printed line, unfiltered and after stop, must be the refusal to start a story
        // mission.
        assertEquals("[chat] Story missions are turned off on this server.", out.toString(StandardCharsets.UTF_8).lines().toList().getLast());
    }

    @Test
    void aCodeScrollComesInDungeonLootAndTeachesASnippet() throws IOException {
        List<String> seen = play("loot minecraft:chests/simple_dungeon", "give telretra:code_scroll", "use", "toasts");

        // Index 1 holds the dungeon chest pool with one roll, a 0.6 random-chance condition and
        // the code scroll as its only entry.
        assertEquals("[loot] LootPool{rolls=1.0, conditions=[random_chance 0.6], entries=[item telretra:code_scroll]}", seen.get(1));
        // Which snippet is learned is not fixed by the test; its name is taken from the chat line
        // and must match the toast that follows Snippet learned!.
        String snippet = seen.get(2).substring("[chat] Snippet learned: ".length());
        // The client's toasts of earlier games may still show.
        assertEquals("[toast] " + snippet, seen.get(seen.indexOf("[toast] Snippet learned!") + 1));
    }

    @Test
    void mySpokenLanguageNamesTheMissions() throws IOException {
        // The language is set back to en_us at the end of the script.
        List<String> seen = play("lang fr_fr", "tick 1", "/telretra missions", "lang en_us");

        // In French the missions list shows the id, a spaced colon and the title Premiers pas.
        assertTrue(seen.contains("[chat] telretra:first_steps : Premiers pas"));
    }

    @Test
    void theCreativeRedstoneTabEndsWithTheCodeScroll() throws IOException {
        List<String> seen = play("creative");

        // The terminal is at index 1 and the code scroll is the last of 28 tagged lines.
        assertEquals(List.of("[creative] telretra:terminal", "[creative] telretra:code_scroll"),
                List.of(seen.get(1), seen.getLast()));
        assertEquals(28, seen.size());
    }

    @Test
    void aFirstProgramRunOnARobotEarnsItsAdvancement() throws IOException {
        // Places a miner and a terminal, opens the terminal and runs it for 40 ticks, lists
        // advancements, leaves the screen, opens the hub with k, switches to Statistics and prints
        // the screen.
        List<String> seen = play("give telretra:miner", "use 1 63 4 up", "give telretra:terminal", "use 0 63 3 up",
                "use 0 63 3", "click Run", "tick 40", "advancements", "key escape", "tick", "key k", "tick",
                "click Statistics", "tick", "screen");

        assertTrue(seen.contains("[chat] Program started."));
        // The first_program advancement is listed under the title Hello, World.
        assertTrue(seen.contains("[advancement] telretra:first_program: Hello, World"));
        // The hub's Statistics tab counts the quest the placed miner finished.
        assertTrue(seen.contains("[screen] Quests done: 1/6"), seen::toString);
    }
}
