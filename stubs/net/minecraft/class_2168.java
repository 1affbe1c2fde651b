// Stands in for Minecraft's ServerCommandSource (Yarn server.command.ServerCommandSource, Mojang CommandSourceStack).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public class class_2168 {
    private final MinecraftServer server;
    private final @Nullable class_3222 player;

    /** A command run on {@code server}, by {@code player} or by the console when it is null. */
    public class_2168(MinecraftServer server, @Nullable class_3222 player) {
        this.server = server;
        this.player = player;
    }

    /** The player running the command; fails when the console runs it. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (this.player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return this.player;
    }

    public MinecraftServer method_9211() {
        return this.server;
    }
}
