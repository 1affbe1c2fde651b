// Stands in for Minecraft's world.level.block.state package (Mojang names).
@NullMarked
package net.minecraft.world.level.block.state;

import org.jspecify.annotations.NullMarked;
