// Stands in for Minecraft's nbt package (Mojang names).
@NullMarked
package net.minecraft.nbt;

import org.jspecify.annotations.NullMarked;
