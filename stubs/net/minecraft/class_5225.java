// Stands in for Minecraft's TextHandler (Yarn client.font.TextHandler, Mojang StringSplitter).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps only at spaces, so a word wider than the width stays whole; Minecraft's TextHandler splits
 * such words.
 */
public class class_5225 {
    private final class_327 font;

    class_5225(class_327 font) {
        this.font = font;
    }

    /** Word-wrapped lines no wider than {@code width}; newlines always break. */
    public List<class_5348> method_27495(class_5348 text, int width, class_2583 style) {
        List<class_5348> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && this.font.method_1727(next) > width) {
                    String done = line.toString();
                    lines.add(() -> done);
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(next);
                }
            }
            String done = line.toString();
            lines.add(() -> done);
        }
        return lines;
    }
}
