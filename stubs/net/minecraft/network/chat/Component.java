// Stands in for Minecraft's Component (Mojang name of class_2561).
package net.minecraft.network.chat;

import net.minecraft.class_2561;

public interface Component extends class_2561 {
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(class_2561.method_43469(key, args));
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(class_2561.method_43470(text));
    }
}
