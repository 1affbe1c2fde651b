// Stands in for Minecraft's ItemGroup (Yarn item.ItemGroup, Mojang CreativeModeTab).
package net.minecraft;

public class class_1761 {
}
