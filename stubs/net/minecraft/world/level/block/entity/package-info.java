// Stands in for Minecraft's world.level.block.entity package (Mojang names).
@NullMarked
package net.minecraft.world.level.block.entity;

import org.jspecify.annotations.NullMarked;
