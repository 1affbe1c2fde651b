// Stands in for Minecraft's AbstractCriterion (Yarn advancement.criterion.AbstractCriterion, Mojang SimpleCriterionTrigger).
package net.minecraft;

public abstract class class_4558<T extends class_195> implements class_179<T> {
}
