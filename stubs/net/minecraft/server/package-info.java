// Stands in for Minecraft's net.minecraft.server package.
@NullMarked
package net.minecraft.server;

import org.jspecify.annotations.NullMarked;
