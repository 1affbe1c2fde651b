// Stands in for Minecraft's LifecycledResourceManager (Mojang CloseableResourceManager): what a data pack reload loaded.
package net.minecraft;

/** The stand-in loads no data packs itself; the mod reads its content from the pack folders. */
public final class class_6860 {
}
