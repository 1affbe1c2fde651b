// Stands in for Minecraft's AbstractCriterionConditions (Yarn advancement.criterion.AbstractCriterionConditions, Mojang AbstractCriterionTriggerInstance).
package net.minecraft;

public abstract class class_195 implements class_184 {
}
