/*
 * Starts a Host and sends one payload each way over Loopback: the editor-open state from the
 * client, and console text from the server to the player. The server side is checked through
 * LevelPlayerSession and the client side through the shared ConsolePanel.
 */
package telretra.fabric.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

import telretra.common.automaton.LevelPlayerSession;
import telretra.common.net.Payloads;
import telretra.common.net.ServerNet;
import telretra.editor.model.ConsolePanel;
import telretra.editor.net.ClientNet;

/** The registered packets cross the loopback: the editor's request reaches ServerNet, console text the client. */
class TelretraPacketsTest {

  @TempDir Path game;

  @Test
  void payloadsCrossBetweenClientAndServerHandlers() throws IOException {
    Host host = new Host(game, new PrintStream(OutputStream.nullOutputStream()));
    host.start();
    class_3222 player = Objects.requireNonNull(Loopback.player());
    // The console panel is shared, so it is cleared first and then holds only the line sent here.
    ConsolePanel.shared().clear();
    try {
      ClientNet.send(new Payloads.EditorState(true));
      ServerNet.sendConsole(player, "hello", false);

      // The assertions follow the sends directly, so both payloads must have been handled by the
      // time the sends return.
      assertTrue(LevelPlayerSession.editorOpen(player.method_5667()));
      assertEquals(List.of("hello"), ConsolePanel.shared().lines().stream().map(ConsolePanel.Line::text).toList());
    } finally {
      // The host stops whether or not the assertions pass.
      host.stop();
    }
  }
}
