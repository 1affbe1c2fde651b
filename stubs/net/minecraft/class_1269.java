// Stands in for Minecraft's ActionResult (Yarn util.ActionResult, Mojang InteractionResult).
package net.minecraft;

public class class_1269 {
    public static final class_1269 field_5811 = new class_1269("PASS");
    public static final class_1269 field_5812 = new class_1269("SUCCESS");
    public static final class_1269 field_21466 = new class_1269("CONSUME");
    public static final class_1269 field_5814 = new class_1269("FAIL");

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
