// Stands in for Minecraft's BlockSoundGroup (Yarn sound.BlockSoundGroup, Mojang SoundType).
package net.minecraft;

public class class_2498 {
    // The one group every block of the stand-in uses.
    static final class_2498 STONE = new class_2498(1.0F, 1.0F, class_3417.STONE_PLACE);

    private final float volume;
    private final float pitch;
    private final class_3414 placeSound;

    private class_2498(float volume, float pitch, class_3414 placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
    }

    public float method_10597() {
        return this.volume;
    }

    public float method_10599() {
        return this.pitch;
    }

    public class_3414 method_10598() {
        return this.placeSound;
    }
}
