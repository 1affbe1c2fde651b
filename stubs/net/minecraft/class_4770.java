// Stands in for Minecraft's AbstractFireBlock (Yarn block.AbstractFireBlock, Mojang BaseFireBlock).
package net.minecraft;

public abstract class class_4770 extends class_2248 {
    protected class_4770(class_4970.class_2251 settings) {
        super(settings);
    }
}
