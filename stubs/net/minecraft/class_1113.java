// Stands in for Minecraft's SoundInstance (Yarn client.sound.SoundInstance, Mojang SoundInstance).
package net.minecraft;

public interface class_1113 {
}
