// Stands in for Minecraft's Identifier (Mojang name); every id is a class_2960, which holds it.
package net.minecraft.resources;

import net.minecraft.class_2960;

public abstract class Identifier {
    protected Identifier() {
    }

    public static Identifier withDefaultNamespace(String path) {
        return new class_2960("minecraft", path);
    }
}
