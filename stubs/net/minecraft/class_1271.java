// Stands in for Minecraft's TypedActionResult (Yarn util.TypedActionResult, Mojang InteractionResultHolder).
package net.minecraft;

public class class_1271<T> {
}
