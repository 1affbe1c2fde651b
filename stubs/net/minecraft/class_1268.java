// Stands in for Minecraft's Hand (Yarn util.Hand, Mojang InteractionHand).
package net.minecraft;

public enum class_1268 {
    field_5808;
}
