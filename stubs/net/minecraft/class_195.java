// Stands in for Minecraft's AbstractCriterionConditions (Yarn advancement.criterion.AbstractCriterionConditions, Mojang AbstractCriterionTriggerInstance).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class class_195 implements class_184 {
    private final class_2960 id;
    private final class_2048.class_5258 player;

    public class_195(class_2960 id, class_2048.class_5258 player) {
        this.id = id;
        this.player = player;
    }

    /** A json object holding the player predicate when there is one. */
    @Override
    public JsonObject method_807(class_5267 serializer) {
        JsonObject json = new JsonObject();
        JsonElement predicate = this.player.json();
        if (predicate != null) {
            json.add("player", predicate.deepCopy());
        }
        return json;
    }

    @Override
    public String toString() {
        return "Conditions{" + this.id + "}";
    }
}
