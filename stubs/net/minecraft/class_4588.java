// Stands in for Minecraft's VertexConsumer (Yarn client.render.VertexConsumer, Mojang VertexConsumer).
package net.minecraft;

/**
 * Declares no methods, unlike Minecraft's, which takes vertex data.
 */
public interface class_4588 {
}
