// Stands in for Minecraft's Identifier (Yarn util.Identifier, Mojang ResourceLocation / Identifier).
package net.minecraft;

import net.minecraft.resources.Identifier;

public class class_2960 extends Identifier implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    /** Parses "namespace:path"; without a colon the namespace is "minecraft". */
    public class_2960(String id) {
        // Accepts any characters, unlike Minecraft, which throws on invalid ones; a leading colon
        // leaves an empty namespace here, where Minecraft uses "minecraft".
        this(namespaceOf(id), id.substring(id.indexOf(':') + 1));
    }

    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? "minecraft" : id.substring(0, colon);
    }

    public String method_12832() {
        return this.path;
    }

    public String method_12836() {
        return this.namespace;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_2960 id && id.namespace.equals(this.namespace) && id.path.equals(this.path);
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    @Override
    public int compareTo(class_2960 other) {
        int byPath = this.path.compareTo(other.path);
        return byPath != 0 ? byPath : this.namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
