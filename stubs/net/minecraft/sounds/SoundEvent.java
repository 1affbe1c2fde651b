// Stands in for Minecraft's SoundEvent (Mojang name).
package net.minecraft.sounds;

public final class SoundEvent {
    SoundEvent() {
    }
}
