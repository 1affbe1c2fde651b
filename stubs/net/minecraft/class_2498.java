// Stands in for Minecraft's BlockSoundGroup (Yarn sound.BlockSoundGroup, Mojang SoundType).
package net.minecraft;

public class class_2498 {
}
