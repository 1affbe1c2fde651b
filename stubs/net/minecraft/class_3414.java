// Stands in for Minecraft's SoundEvent (Yarn sound.SoundEvent, Mojang SoundEvent).
package net.minecraft;

public class class_3414 {
    private final class_2960 id;

    class_3414(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
