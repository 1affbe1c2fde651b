// Stands in for Minecraft's LayerDefinition (Mojang name); every definition is a class_5607, which holds it.
package net.minecraft.client.model.geom.builders;

public abstract class LayerDefinition {
    protected LayerDefinition() {
    }
}
