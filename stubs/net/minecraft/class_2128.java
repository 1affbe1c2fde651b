// Stands in for Minecraft's SummonedEntityCriterion (Yarn advancement.criterion.SummonedEntityCriterion, Mojang SummonedEntityTrigger).
package net.minecraft;

public class class_2128 extends class_4558<class_195> {
}
