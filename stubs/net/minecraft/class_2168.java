// Stands in for Minecraft's ServerCommandSource (Yarn server.command.ServerCommandSource, Mojang CommandSourceStack).
package net.minecraft;

public class class_2168 {
}
