// Stands in for Minecraft's client.model.geom package (Mojang names).
@NullMarked
package net.minecraft.client.model.geom;

import org.jspecify.annotations.NullMarked;
