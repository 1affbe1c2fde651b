// Stands in for Minecraft's PlayerManager (Yarn server.PlayerManager, Mojang PlayerList).
package net.minecraft;

public class class_3324 {
}
