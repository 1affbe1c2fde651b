// Stands in for Minecraft's BlockItem (Yarn item.BlockItem, Mojang BlockItem).
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
    }
}
