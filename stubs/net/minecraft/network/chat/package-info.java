// Stands in for Minecraft's network.chat package (Mojang names).
@NullMarked
package net.minecraft.network.chat;

import org.jspecify.annotations.NullMarked;
