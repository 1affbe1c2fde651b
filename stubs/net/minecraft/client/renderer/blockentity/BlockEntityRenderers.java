// Stands in for Minecraft's BlockEntityRenderers (Mojang name): the renderer provider of each block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;

public final class BlockEntityRenderers {
    private static final Map<class_2591<?>, class_5614<?>> PROVIDERS = new LinkedHashMap<>();

    private BlockEntityRenderers() {
    }

    public static <T extends class_2586> void register(class_2591<? extends T> type, class_5614<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Host side: the registered providers, by block entity type. */
    public static Map<class_2591<?>, class_5614<?>> providers() {
        return Collections.unmodifiableMap(PROVIDERS);
    }
}
