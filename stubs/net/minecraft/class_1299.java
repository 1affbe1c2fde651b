// Stands in for Minecraft's EntityType (Yarn entity.EntityType, Mojang EntityType).
package net.minecraft;

public final class class_1299<T extends class_1297> {
    // Stands in for EntityType.Builder (Mojang EntityType.Builder).
    public static class class_1300<T extends class_1297> {
    }

    // Stands in for EntityType.EntityFactory (Mojang EntityType.EntityFactory).
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
