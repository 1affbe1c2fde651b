// Stands in for Minecraft's LootContextParameters (Yarn loot.context.LootContextParameters, Mojang LootContextParams).
package net.minecraft;

public final class class_181 {
    public static final class_169<class_2586> field_1228 = new class_169<>(new class_2960("minecraft", "block_entity"));

    private class_181() {
    }
}
