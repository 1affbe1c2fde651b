package telretra.common.playtest;

import net.minecraft.class_3222;
import net.minecraft.class_6306;
import net.minecraft.server.MinecraftServer;

import telretra.compat.world.Compat;

/**
 * Whether the first-run beat applies to a player on a server, decided from the server's kind and
 * the player's standing on it.
 */
public final class FirstRun {

    private FirstRun() {}

    public static boolean applies(MinecraftServer server, class_3222 player) {
        // The cast to Object lets this instanceof compile between types the compiler sees as
        // unrelated. Because it is checked first, it returns false whatever the checks below would
        // say.
        if ((Object) server instanceof class_6306) {
            return false;
        }
        return server.method_3816() || server.method_3860() || Compat.isSingleplayerOwner(server, player);
    }
}
