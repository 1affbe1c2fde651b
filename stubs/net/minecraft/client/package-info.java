// Stands in for Minecraft's client package (Mojang names).
@NullMarked
package net.minecraft.client;

import org.jspecify.annotations.NullMarked;
