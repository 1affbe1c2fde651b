// Stands in for Minecraft's UUIDUtil (Mojang name; intermediary class_4844).
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

import telretra.common.persistence.TelretraCodecs;

public final class UUIDUtil {
    /** A UUID as four ints, most significant first: the project's own codec. */
    public static final Codec<UUID> CODEC = TelretraCodecs.UUID_INTS;

    private UUIDUtil() {
    }
}
