// Stands in for Minecraft's net.minecraft.network.codec package.
@NullMarked
package net.minecraft.network.codec;

import org.jspecify.annotations.NullMarked;
