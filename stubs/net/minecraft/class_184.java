// Stands in for Minecraft's CriterionConditions (Yarn advancement.criterion.CriterionConditions, Mojang CriterionTriggerInstance).
package net.minecraft;

public interface class_184 {
}
