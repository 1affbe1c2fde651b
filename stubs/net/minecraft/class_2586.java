// Stands in for Minecraft's BlockEntity (Yarn block.entity.BlockEntity, Mojang BlockEntity).
package net.minecraft;

public abstract class class_2586 {
    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
    }
}
