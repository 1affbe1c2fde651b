// Stands in for Minecraft's Item (Yarn item.Item, Mojang Item).
package net.minecraft;

public class class_1792 implements class_1935 {
    public class_1792(class_1792.class_1793 settings) {
    }

    // Stands in for Item.Settings (Mojang Item.Properties).
    public static class class_1793 {
    }
}
