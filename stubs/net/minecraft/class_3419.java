// Stands in for Minecraft's SoundCategory (Yarn sound.SoundCategory, Mojang SoundSource).
package net.minecraft;

/**
 * Only three categories exist here; the real enum has more.
 */
public enum class_3419 {
    field_15245, field_15254, field_15248;
}
