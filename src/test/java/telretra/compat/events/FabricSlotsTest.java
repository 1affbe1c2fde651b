/*
 * Installs FabricSlots as the player slot store and has a player join a server, set their code
 * library, leave, and then the server saves. A second server on the same world folder must give
 * the rejoined player the same library, while a slot never set stays absent.
 */
package telretra.compat.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import telretra.common.persistence.PlayerSlots;

/** Player slots on Fabric attachments: what a player learned is there again after the world is reopened. */
class FabricSlotsTest {

    /**
     * A UUID made from fixed bytes, so both servers see the same player identity.
     */
    private static final GameProfile ANN = new GameProfile(UUID.nameUUIDFromBytes(new byte[] {1}), "Ann");

    @TempDir
    Path world;

    @Test
    void slotValuesSurviveARestart() {
        PlayerSlots.install(new FabricSlots());
        MinecraftServer first = new MinecraftServer(this.world, ANN);
        ServerPlayer ann = join(first);
        PlayerSlots.CODE_LIBRARY.set(ann, List.of("count_down", "dig_line"));
        // The player leaves before the save, so the library must be in the saved world for the
        // second server to find.
        first.method_3760().leave(ann);
        first.save();

        ServerPlayer back = join(new MinecraftServer(this.world, ANN));
        assertEquals(List.of("count_down", "dig_line"), PlayerSlots.CODE_LIBRARY.get(back));
        // QUESTS was never set, so it is absent after the reload rather than present with an empty
        // value.
        assertFalse(PlayerSlots.QUESTS.has(back));
    }

    private static ServerPlayer join(MinecraftServer server) {
        ServerPlayer player = new ServerPlayer(server, server.method_30002(), ANN);
        server.method_3760().join(player);
        return player;
    }
}
