// Stands in for Minecraft's world.entity.player package (Mojang names).
@NullMarked
package net.minecraft.world.entity.player;

import org.jspecify.annotations.NullMarked;
