// Stands in for Minecraft's world package (Mojang names).
@NullMarked
package net.minecraft.world;

import org.jspecify.annotations.NullMarked;
