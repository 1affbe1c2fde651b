// Stands in for Minecraft's client.renderer.blockentity package (Mojang names).
@NullMarked
package net.minecraft.client.renderer.blockentity;

import org.jspecify.annotations.NullMarked;
