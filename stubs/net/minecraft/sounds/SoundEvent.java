// Stands in for Minecraft's SoundEvent (Mojang name).
package net.minecraft.sounds;

public final class SoundEvent {
    private final String id;

    SoundEvent(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
