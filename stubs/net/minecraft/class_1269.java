// Stands in for Minecraft's ActionResult (Yarn util.ActionResult, Mojang InteractionResult).
package net.minecraft;

public class class_1269 {
    protected class_1269() {
    }
}
