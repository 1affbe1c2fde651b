// Stands in for Minecraft's core.component package (Mojang names).
@NullMarked
package net.minecraft.core.component;

import org.jspecify.annotations.NullMarked;
