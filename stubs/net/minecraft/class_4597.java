// Stands in for Minecraft's VertexConsumerProvider (Yarn client.render.VertexConsumerProvider, Mojang
// MultiBufferSource): every layer gets a buffer that keeps nothing.
package net.minecraft;

public interface class_4597 {
    default class_4588 getBuffer(class_1921 layer) {
        return new class_4588() {
        };
    }
}
