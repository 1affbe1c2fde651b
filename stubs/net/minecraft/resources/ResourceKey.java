// Stands in for Minecraft's ResourceKey (Mojang name): an id within a registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier identifier) {
        return new ResourceKey<>(registry.identifier, identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier identifier) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), identifier);
    }

    public Identifier identifier() {
        return this.identifier;
    }

    /**
     * Compares by value, since this stub makes a new key on each call; Minecraft interns its keys,
     * so equal keys are one object.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && key.registry.equals(this.registry)
                && key.identifier.equals(this.identifier);
    }

    @Override
    public int hashCode() {
        return 31 * this.registry.hashCode() + this.identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.registry + " / " + this.identifier + "]";
    }
}
