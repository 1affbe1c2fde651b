// Stands in for Minecraft's ServerStatHandler (Yarn stat.ServerStatHandler, Mojang ServerStatsCounter).
package net.minecraft;

public class class_3442 {
}
