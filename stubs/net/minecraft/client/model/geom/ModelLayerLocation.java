// Stands in for Minecraft's ModelLayerLocation (Mojang name); every layer is a class_5601, which holds it.
package net.minecraft.client.model.geom;

public abstract class ModelLayerLocation {
    protected ModelLayerLocation() {
    }
}
