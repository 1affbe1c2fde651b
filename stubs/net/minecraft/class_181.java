// Stands in for Minecraft's LootContextParameters (Yarn loot.context.LootContextParameters, Mojang LootContextParams).
package net.minecraft;

public final class class_181 {
    private class_181() {
    }
}
