// Stands in for Minecraft's ModelPredicateProviderRegistry (Yarn client.item.ModelPredicateProviderRegistry, Mojang
// ItemProperties): keeps the registered predicates.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5272 {
    private static final Map<class_1792, Map<class_2960, class_6395>> PROVIDERS = new HashMap<>();

    private class_5272() {
    }

    public static void method_27879(class_1792 item, class_2960 id, class_6395 provider) {
        PROVIDERS.computeIfAbsent(item, key -> new HashMap<>()).put(id, provider);
    }
}
