// Stands in for Minecraft's CreativeModeTab (Mojang name); only named in registry keys here.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
