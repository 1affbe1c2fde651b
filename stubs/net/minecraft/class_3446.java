// Stands in for Minecraft's StatFormatter (Yarn stat.StatFormatter, Mojang StatFormatter).
package net.minecraft;

public interface class_3446 {
}
