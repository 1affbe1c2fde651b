// Stands in for Minecraft's OverlayTexture (Yarn client.render.OverlayTexture, Mojang OverlayTexture).
package net.minecraft;

public final class class_4608 {
    public static final int field_21444 = 10 << 16;

    private class_4608() {
    }
}
