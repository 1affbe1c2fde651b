// Stands in for Minecraft's CharacterVisitor (Yarn text.CharacterVisitor, Mojang FormattedCharSink).
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** Takes one code point; false stops the walk. */
    boolean accept(int index, class_2583 style, int codePoint);
}
