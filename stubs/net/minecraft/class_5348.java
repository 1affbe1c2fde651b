// Stands in for Minecraft's StringVisitable (Yarn text.StringVisitable, Mojang FormattedText).
package net.minecraft;

public interface class_5348 {
    /** The plain text. */
    String getString();

    /** The parts one after the other. */
    static class_5348 method_29433(class_5348... parts) {
        return () -> {
            StringBuilder out = new StringBuilder();
            for (class_5348 part : parts) {
                out.append(part.getString());
            }
            return out.toString();
        };
    }
}
