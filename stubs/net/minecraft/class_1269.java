// Stands in for Minecraft's ActionResult (Yarn util.ActionResult, Mojang InteractionResult).
package net.minecraft;

import net.minecraft.world.InteractionResult;

public class class_1269 {
    // The constants are the Mojang-named results, so a result compares equal under either name.
    public static final class_1269 field_5811 = new InteractionResult("PASS");
    public static final class_1269 field_5812 = new InteractionResult("SUCCESS");
    public static final class_1269 field_21466 = new InteractionResult("CONSUME");
    public static final class_1269 field_5814 = new InteractionResult("FAIL");

    private final String name;

    protected class_1269(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
