// Stands in for Minecraft's client.model.geom.builders package (Mojang names).
@NullMarked
package net.minecraft.client.model.geom.builders;

import org.jspecify.annotations.NullMarked;
