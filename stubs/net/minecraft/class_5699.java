// Stands in for Minecraft's Codecs (Yarn util.dynamic.Codecs, Mojang ExtraCodecs).
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_5699 {
    /** Ints of at least 1. */
    public static final Codec<Integer> field_33442 = Codec.intRange(1, Integer.MAX_VALUE);

    private class_5699() {
    }
}
