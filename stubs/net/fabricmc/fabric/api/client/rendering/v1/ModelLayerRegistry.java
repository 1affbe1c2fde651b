// Stands in for Fabric API's ModelLayerRegistry: adds a mod's entity model layers to the game's models.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_5601;
import net.minecraft.class_5607;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class ModelLayerRegistry {
    private static final Map<ModelLayerLocation, TexturedLayerDefinitionProvider> LAYERS = new LinkedHashMap<>();

    private ModelLayerRegistry() {
    }

    public static void registerModelLayer(ModelLayerLocation layer, TexturedLayerDefinitionProvider provider) {
        LAYERS.put(layer, provider);
    }

    /** Host side: every registered layer's model, made now, as the game does when it loads its models. */
    public static Map<class_5601, class_5607> layers() {
        Map<class_5601, class_5607> made = new LinkedHashMap<>();
        LAYERS.forEach((layer, provider) -> made.put((class_5601) layer, (class_5607) provider.createModelData()));
        return made;
    }

    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider {
        LayerDefinition createModelData();
    }
}
