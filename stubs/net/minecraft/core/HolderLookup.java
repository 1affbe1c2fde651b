// Stands in for Minecraft's HolderLookup (Mojang name): the registries a save or sync reads from.
package net.minecraft.core;

public interface HolderLookup {
    /** The stand-in looks nothing up through it. */
    interface Provider {
    }
}
