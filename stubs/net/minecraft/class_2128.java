// Stands in for Minecraft's SummonedEntityCriterion (Yarn advancement.criterion.SummonedEntityCriterion, Mojang SummonedEntityTrigger).
package net.minecraft;

import com.google.gson.JsonObject;

/**
 * Any summoned entity satisfies every listener here; Minecraft tests the entity against each
 * condition.
 */
public class class_2128 extends class_4558<class_195> {
    private static final class_2960 ID = new class_2960("minecraft", "summoned_entity");

    class_2128() {
    }

    /** Fires for the player who summoned the entity. */
    public void method_9124(class_3222 player, class_1297 entity) {
        this.method_22510(player, conditions -> true);
    }

    @Override
    public class_2960 method_794() {
        return ID;
    }

    @Override
    public class_184 method_795(JsonObject json, class_5257 parser) {
        return this.method_27853(json, parser);
    }

    @Override
    protected class_195 method_27854(JsonObject json, class_2048.class_5258 player, class_5257 parser) {
        return new class_195(ID, player) {
        };
    }
}
