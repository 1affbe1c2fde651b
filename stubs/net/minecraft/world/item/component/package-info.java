// Stands in for Minecraft's world.item.component package (Mojang names).
@NullMarked
package net.minecraft.world.item.component;

import org.jspecify.annotations.NullMarked;
