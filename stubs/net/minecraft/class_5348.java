// Stands in for Minecraft's StringVisitable (Yarn text.StringVisitable, Mojang FormattedText).
package net.minecraft;

public interface class_5348 {
    String getString();
}
