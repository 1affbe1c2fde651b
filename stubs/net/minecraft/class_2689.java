// Stands in for Minecraft's StateManager (Yarn state.StateManager, Mojang StateDefinition).
package net.minecraft;

public class class_2689<O, S> {
    // Stands in for StateManager.Builder (Mojang StateDefinition.Builder).
    public static class class_2690<O, S> {
    }
}
