// Stands in for Minecraft's Criterion (Yarn advancement.criterion.Criterion, Mojang CriterionTrigger).
package net.minecraft;

public interface class_179<T extends class_184> {
}
