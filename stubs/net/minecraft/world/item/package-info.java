// Stands in for Minecraft's world.item package (Mojang names).
@NullMarked
package net.minecraft.world.item;

import org.jspecify.annotations.NullMarked;
