package telretra.fabric.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.common.automaton.LevelPlayerSession;
import telretra.common.net.Payloads;
import telretra.common.net.ServerNet;
import telretra.editor.net.ClientNet;

class TelretraPacketsTest {

  @TempDir Path dir;

  @Test
  void payloadsCrossBetweenClientAndServerHandlers() {
    TelretraPackets.register();
    ClientPackets.register();
    MinecraftServer server = new MinecraftServer(dir.resolve("world"), null);
    class_3222 player = new ServerPlayer(server, server.method_30002(), new GameProfile(UUID.randomUUID(), "dev"));
    List<String> console = new ArrayList<>();
    ClientNet.handle(Payloads.ConsoleText.TYPE, (payload, context) -> console.add(payload.text()));
    Loopback.connect(player, new class_310(dir.toFile()));
    try {
      ClientNet.send(new Payloads.EditorState(true));
      ServerNet.sendConsole(player, "hello", false);
    } finally {
      Loopback.disconnect();
    }

    assertTrue(LevelPlayerSession.editorOpen(player.method_5667()));
    assertEquals(List.of("hello"), console);
  }
}
