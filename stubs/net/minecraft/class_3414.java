// Stands in for Minecraft's SoundEvent (Yarn sound.SoundEvent, Mojang SoundEvent).
package net.minecraft;

public class class_3414 {
}
