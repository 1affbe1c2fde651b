// Stands in for Minecraft's EntityRenderers (Mojang name): the renderer provider of each entity type.
package net.minecraft.client.renderer.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

public final class EntityRenderers {
    private static final Map<class_1299<?>, class_5617<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    public static <T extends class_1297> void register(class_1299<? extends T> type, class_5617<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Host side: the registered providers, by entity type. */
    public static Map<class_1299<?>, class_5617<?>> providers() {
        return Collections.unmodifiableMap(PROVIDERS);
    }
}
