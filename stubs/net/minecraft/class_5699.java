// Stands in for Minecraft's Codecs (Yarn util.dynamic.Codecs, Mojang ExtraCodecs).
package net.minecraft;

public final class class_5699 {
    private class_5699() {
    }
}
