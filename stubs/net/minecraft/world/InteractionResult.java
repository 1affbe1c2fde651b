// Stands in for Minecraft's InteractionResult (Mojang name); PASS, SUCCESS and CONSUME are class_1269's constants.
package net.minecraft.world;

import net.minecraft.class_1269;

public final class InteractionResult extends class_1269 {
    /** Made by class_1269 only, for its constants. */
    public InteractionResult(String name) {
        super(name);
    }
}
