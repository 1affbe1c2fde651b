// Stands in for Minecraft's core.registries package (Mojang names).
@NullMarked
package net.minecraft.core.registries;

import org.jspecify.annotations.NullMarked;
