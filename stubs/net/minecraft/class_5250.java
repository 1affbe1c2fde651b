// Stands in for Minecraft's MutableText (Yarn text.MutableText, Mojang MutableComponent).
package net.minecraft;

public class class_5250 implements class_2561 {
    @Override
    public String getString() {
        return "";
    }
}
