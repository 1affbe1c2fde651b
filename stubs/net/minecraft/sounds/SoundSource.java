// Stands in for Minecraft's SoundSource (Mojang name).
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
