// Stands in for Minecraft's client.renderer.entity package (Mojang names).
@NullMarked
package net.minecraft.client.renderer.entity;

import org.jspecify.annotations.NullMarked;
