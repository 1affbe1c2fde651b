// Stands in for Minecraft's JsonHelper (Yarn util.JsonHelper, Mojang GsonHelper).
package net.minecraft;

public final class class_3518 {
    private class_3518() {
    }
}
