// Stands in for Minecraft's CommandRegistryAccess (Mojang CommandBuildContext): registries for command arguments.
package net.minecraft;

/** No command argument of the mod looks a registry up. */
public final class class_7157 {
}
