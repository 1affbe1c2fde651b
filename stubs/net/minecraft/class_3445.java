// Stands in for Minecraft's Stat (Yarn stat.Stat, Mojang Stat).
package net.minecraft;

public class class_3445<T> {
}
