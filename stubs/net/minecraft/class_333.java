// Stands in for Minecraft's NarratorManager (Yarn client.util.NarratorManager, Mojang GameNarrator): records what
// it is asked to say.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_333 {
    private final List<String> said = new ArrayList<>();

    public void method_37015(class_2561 text) {
        this.said.add(text.getString());
    }

    /** What was narrated, oldest first. */
    public List<String> said() {
        return this.said;
    }
}
