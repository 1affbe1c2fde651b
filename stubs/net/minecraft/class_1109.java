// Stands in for Minecraft's PositionedSoundInstance (Yarn client.sound.PositionedSoundInstance, Mojang
// SimpleSoundInstance).
package net.minecraft;

public class class_1109 implements class_1113 {
    private class_1109() {
    }

    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109();
    }
}
