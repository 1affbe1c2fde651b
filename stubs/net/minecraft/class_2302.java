// Stands in for Minecraft's CropBlock (Yarn block.CropBlock, Mojang CropBlock).
package net.minecraft;

public class class_2302 extends class_2248 {
    /**
     * No age property, unlike Minecraft's crop (0 to 7).
     */
    public class_2302(class_4970.class_2251 settings) {
        super(settings);
    }
}
