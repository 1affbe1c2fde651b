// Stands in for Minecraft's DynamicRegistryManager (Yarn registry.DynamicRegistryManager, Mojang RegistryAccess).
package net.minecraft;

public interface class_5455 {
}
