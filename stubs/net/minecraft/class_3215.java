// Stands in for Minecraft's ServerChunkManager (Yarn server.world.ServerChunkManager, Mojang ServerChunkCache).
package net.minecraft;

public class class_3215 {
}
