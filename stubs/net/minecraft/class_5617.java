// Stands in for Minecraft's EntityRendererFactory (Yarn client.render.entity.EntityRendererFactory, Mojang
// EntityRendererProvider).
package net.minecraft;

import java.util.Map;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** What a renderer is made with: the registered model layers. */
    class class_5618 {
        private final Map<class_5601, class_5607> layers;

        public class_5618(Map<class_5601, class_5607> layers) {
            this.layers = layers;
        }

        /** Bakes the layer's registered model into its part tree. */
        public class_630 method_32167(class_5601 layer) {
            class_5607 model = this.layers.get(layer);
            if (model == null) {
                throw new IllegalArgumentException("No model for layer " + layer);
            }
            return model.bake();
        }
    }
}
