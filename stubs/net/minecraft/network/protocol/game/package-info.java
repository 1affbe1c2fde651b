// Stands in for Minecraft's network.protocol.game package (Mojang names).
@NullMarked
package net.minecraft.network.protocol.game;

import org.jspecify.annotations.NullMarked;
