// Stands in for Minecraft's MinecraftServer (same name under Yarn and Mojang).
package net.minecraft.server;

public class MinecraftServer {
}
