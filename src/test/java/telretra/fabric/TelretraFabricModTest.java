/*
 * Starts the mod in a Host, runs two telretra commands, and compares the chat lines printed to the
 * captured stream.
 */
package telretra.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as its host starts it: entrypoints from fabric.mod.json, a world, one player typing commands. */
class TelretraFabricModTest {

    @TempDir
    static Path game;

    @Test
    void commandsReachTheTelretraTree() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Host host = new Host(game, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        host.start();
        // Output printed during start-up is dropped, so only the replies to the two commands are
        // compared.
        bytes.reset();
        host.run("/telretra stop");
        host.run("/telretra box x");
        host.stop();
        // stop with no mission running answers with a chat line. "box x" fails to parse at
        // position 13: "telretra box " is 13 characters, so x sits where the integer was expected.
        assertEquals(List.of("[chat] No mission is running.", "[chat] Expected integer at position 13: telretra box <--[HERE]"),
                bytes.toString(StandardCharsets.UTF_8).lines().toList());
    }
}
