// Stands in for Minecraft's RegistryKey (Yarn registry.RegistryKey, Mojang ResourceKey).
package net.minecraft;

public final class class_5321<T> {
}
