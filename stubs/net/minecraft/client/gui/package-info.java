// Stands in for Minecraft's client.gui package (Mojang names).
@NullMarked
package net.minecraft.client.gui;

import org.jspecify.annotations.NullMarked;
