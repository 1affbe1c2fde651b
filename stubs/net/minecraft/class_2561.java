// Stands in for Minecraft's Text (Yarn text.Text, Mojang Component).
package net.minecraft;

public interface class_2561 extends class_5348 {
}
