// Stands in for Minecraft's intermediary-named package (net.minecraft).
@NullMarked
package net.minecraft;

import org.jspecify.annotations.NullMarked;
