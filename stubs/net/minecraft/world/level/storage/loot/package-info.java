// Stands in for Minecraft's world.level.storage.loot package (Mojang names).
@NullMarked
package net.minecraft.world.level.storage.loot;

import org.jspecify.annotations.NullMarked;
