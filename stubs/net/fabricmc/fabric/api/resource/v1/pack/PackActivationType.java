// Stands in for Fabric API's PackActivationType: whether a built-in pack starts enabled.
package net.fabricmc.fabric.api.resource.v1.pack;

public enum PackActivationType {
    /**
     * Fabric API also offers NORMAL and DEFAULT_ENABLED.
     */
    ALWAYS_ENABLED
}
