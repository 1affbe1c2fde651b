// Stands in for Minecraft's world.level.storage package (Mojang names).
@NullMarked
package net.minecraft.world.level.storage;

import org.jspecify.annotations.NullMarked;
