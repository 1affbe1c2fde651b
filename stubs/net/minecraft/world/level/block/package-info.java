// Stands in for Minecraft's world.level.block package (Mojang names).
@NullMarked
package net.minecraft.world.level.block;

import org.jspecify.annotations.NullMarked;
