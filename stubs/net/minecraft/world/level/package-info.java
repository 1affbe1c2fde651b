// Stands in for Minecraft's world.level package (Mojang names).
@NullMarked
package net.minecraft.world.level;

import org.jspecify.annotations.NullMarked;
