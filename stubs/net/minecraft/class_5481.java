// Stands in for Minecraft's OrderedText (Yarn text.OrderedText, Mojang FormattedCharSequence).
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Feeds every code point with its style to the visitor; false when the visitor stopped. */
    boolean accept(class_5224 visitor);

    /** The two texts one after the other. */
    static class_5481 method_30742(class_5481 first, class_5481 second) {
        return visitor -> first.accept(visitor) && second.accept(visitor);
    }

}
