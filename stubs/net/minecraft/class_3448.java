// Stands in for Minecraft's StatType (Yarn stat.StatType, Mojang StatType).
package net.minecraft;

public class class_3448<T> {
}
