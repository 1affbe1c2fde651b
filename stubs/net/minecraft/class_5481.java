// Stands in for Minecraft's OrderedText (Yarn text.OrderedText, Mojang FormattedCharSequence).
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
