// Stands in for Minecraft's world.item.context package (Mojang names).
@NullMarked
package net.minecraft.world.item.context;

import org.jspecify.annotations.NullMarked;
