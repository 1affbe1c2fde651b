// Stands in for Minecraft's CommandManager (Yarn server.command.CommandManager, Mojang Commands).
package net.minecraft;

public class class_2170 {
}
