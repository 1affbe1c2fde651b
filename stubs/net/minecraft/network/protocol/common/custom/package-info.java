// Stands in for Minecraft's net.minecraft.network.protocol.common.custom package.
@NullMarked
package net.minecraft.network.protocol.common.custom;

import org.jspecify.annotations.NullMarked;
