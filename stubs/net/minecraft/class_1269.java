// Stands in for Minecraft's ActionResult (Yarn util.ActionResult, Mojang InteractionResult).
package net.minecraft;

import net.minecraft.world.InteractionResult;

public class class_1269 {
    // The Mojang-named constants (InteractionResult.PASS, ...) are these objects, made here only.
    public static final InteractionResult PASS = new InteractionResult("PASS");
    public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS");
    public static final InteractionResult CONSUME = new InteractionResult("CONSUME");
    public static final class_1269 field_5811 = PASS;
    public static final class_1269 field_5812 = SUCCESS;
    public static final class_1269 field_21466 = CONSUME;
    public static final class_1269 field_5814 = new InteractionResult("FAIL");

    private final String name;

    protected class_1269(String name) {
        this.name = name;
    }

    /** Whether the action happened (success or consume): the game then stops trying other actions. */
    public boolean method_23665() {
        return this.name.equals("SUCCESS") || this.name.equals("CONSUME");
    }

    @Override
    public String toString() {
        return this.name;
    }
}
