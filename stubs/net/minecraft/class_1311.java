// Stands in for Minecraft's SpawnGroup (Yarn entity.SpawnGroup, Mojang MobCategory).
package net.minecraft;

public enum class_1311 {
    field_17715;
}
