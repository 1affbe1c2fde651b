// Stands in for Minecraft's sounds package (Mojang names).
@NullMarked
package net.minecraft.sounds;

import org.jspecify.annotations.NullMarked;
