// Stands in for Minecraft's resources package (Mojang names).
@NullMarked
package net.minecraft.resources;

import org.jspecify.annotations.NullMarked;
