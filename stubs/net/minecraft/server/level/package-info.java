// Stands in for Minecraft's server.level package (Mojang names).
@NullMarked
package net.minecraft.server.level;

import org.jspecify.annotations.NullMarked;
