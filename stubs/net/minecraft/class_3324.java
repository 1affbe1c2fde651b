// Stands in for Minecraft's PlayerManager (Yarn server.PlayerManager, Mojang PlayerList).
package net.minecraft;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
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

    /** Brings the player online: back where it was saved (world, position, inventory) or a new one at the spawn, into its world and connected. */
    public void join(class_3222 player) {
        class_2487 saved = class_3218.read(this.file(player));
        if (saved != null) {
            player.load(saved);
            player.method_31548().load(saved.method_10562("Inventory"));
            player.method_31549().field_7477 = saved.method_10580("Creative") instanceof class_2514 creative
                    && creative.number().intValue() != 0;
            if (saved.method_10580("RecipeBook") instanceof class_2499 book) {
                book.forEach(id -> player.recipes.add(new class_2960(((class_2519) id).value())));
            }
            if (saved.method_10580("Dimension") instanceof class_2519 dimension) {
                class_3218 world = this.server.method_3847(class_5321.method_29179(class_2378.field_25298, new class_2960(dimension.value())));
                if (world != null) {
                    player.world(world);
                }
            }
        } else {
            class_2338 spawn = player.method_37908().method_43126();
            player.method_5814(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        }
        this.players.add(player);
        player.method_37908().method_8649(player);
        player.connected(true);
    }

    /** Writes every online player's data. */
    public void saveAll() {
        this.players.forEach(this::save);
    }

    private void save(class_3222 player) {
        class_2487 tag = player.save();
        tag.method_10566("Inventory", player.method_31548().save());
        // Creative is saved as a top-level byte here; Minecraft writes it as instabuild inside the
        // abilities compound.
        tag.method_10566("Creative", new class_2481((byte) (player.method_31549().field_7477 ? 1 : 0)));
        class_2499 book = new class_2499();
        player.recipes.forEach(id -> book.add(new class_2519(id.toString())));
        tag.method_10566("RecipeBook", book);
        tag.method_10566("Dimension", new class_2519(player.method_37908().method_27983().method_29177().toString()));
        class_3218.write(this.file(player), tag);
    }

    private Path file(class_3222 player) {
        return this.server.method_27050(class_5218.field_24188).resolve("playerdata").resolve(player.method_5667() + ".dat");
    }

    /** Saves the player, then takes it offline and out of its world. */
    public void leave(class_3222 player) {
        this.save(player);
        player.connected(false);
        player.method_7346();
        player.method_31472();
        this.players.remove(player);
    }

    /** The online players, in join order. */
    public List<class_3222> players() {
        // Returns a snapshot copy, whereas Minecraft's getPlayerList hands out its live internal
        // list.
        return List.copyOf(this.players);
    }
}
