// Stands in for Minecraft's PlayerManager (Yarn server.PlayerManager, Mojang PlayerList).
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jspecify.annotations.Nullable;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324() {
    }

    /** The online player with that UUID, or null. */
    public @Nullable class_3222 method_14602(UUID uuid) {
        for (class_3222 player : this.players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Brings the player online: into its world and connected. */
    public void join(class_3222 player) {
        this.players.add(player);
        player.method_37908().method_8649(player);
        player.connected(true);
    }

    /** Takes the player offline and out of its world. */
    public void leave(class_3222 player) {
        player.connected(false);
        player.method_7346();
        player.method_37908().removeEntity(player);
        this.players.remove(player);
    }

    /** The online players, in join order. */
    public List<class_3222> players() {
        return List.copyOf(this.players);
    }
}
