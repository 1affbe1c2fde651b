// Stands in for Minecraft's Criterion (Yarn advancement.criterion.Criterion, Mojang CriterionTrigger).
package net.minecraft;

import com.google.gson.JsonObject;

public interface class_179<T extends class_184> {
    /** The trigger id advancement json names. */
    class_2960 method_794();

    /** The conditions of one advancement criterion. */
    class_184 method_795(JsonObject json, class_5257 parser);
}
