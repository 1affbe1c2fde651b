// Stands in for Minecraft's Inventories (Yarn inventory.Inventories, Mojang ContainerHelper).
package net.minecraft;

public final class class_1262 {
    private class_1262() {
    }
}
