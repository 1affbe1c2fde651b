// Stands in for Minecraft's CriterionConditions (Yarn advancement.criterion.CriterionConditions, Mojang CriterionTriggerInstance).
package net.minecraft;

import com.google.gson.JsonObject;

public interface class_184 {
    /** The conditions as advancement json. */
    JsonObject method_807(class_5267 serializer);
}
