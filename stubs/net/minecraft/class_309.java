// Stands in for Minecraft's Keyboard (Yarn client.Keyboard, Mojang KeyboardHandler): a clipboard string.
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    public void method_1455(String text) {
        this.clipboard = text;
    }

    public String method_1460() {
        return this.clipboard;
    }
}
