// Stands in for Minecraft's core package (Mojang names).
@NullMarked
package net.minecraft.core;

import org.jspecify.annotations.NullMarked;
