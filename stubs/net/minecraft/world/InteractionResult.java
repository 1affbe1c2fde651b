// Stands in for Minecraft's InteractionResult (Mojang name); class_1269's constants are these objects.
package net.minecraft.world;

import net.minecraft.class_1269;

public final class InteractionResult extends class_1269 {
    public static final InteractionResult PASS = (InteractionResult) class_1269.field_5811;
    public static final InteractionResult SUCCESS = (InteractionResult) class_1269.field_5812;
    public static final InteractionResult CONSUME = (InteractionResult) class_1269.field_21466;

    public InteractionResult(String name) {
        super(name);
    }
}
