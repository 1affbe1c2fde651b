// Stands in for Minecraft's ScreenTexts (Yarn screen.ScreenTexts, Mojang CommonComponents).
package net.minecraft;

public final class class_5244 {
    private class_5244() {
    }
}
