// Stands in for Minecraft's BlockRenderManager (Yarn client.render.block.BlockRenderManager, Mojang
// BlockRenderDispatcher): draws nothing.
package net.minecraft;

public class class_776 {
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 consumers, int light, int overlay) {
    }
}
