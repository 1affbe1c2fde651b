// Stands in for Minecraft's Texts (Yarn text.Texts, Mojang ComponentUtils).
package net.minecraft;

public final class class_2564 {
    private class_2564() {
    }
}
