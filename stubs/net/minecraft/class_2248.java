// Stands in for Minecraft's Block (Yarn block.Block, Mojang Block).
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    public class_2248(class_4970.class_2251 settings) {
    }
}
