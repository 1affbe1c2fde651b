// Stands in for Minecraft's NarratorManager (Yarn client.util.NarratorManager, Mojang GameNarrator): says nothing.
package net.minecraft;

public class class_333 {
    public void method_37015(class_2561 text) {
    }
}
