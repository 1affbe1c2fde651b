// Stands in for Minecraft's Registry (Mojang name); only named in registry keys here.
package net.minecraft.core;

public interface Registry<T> {
}
