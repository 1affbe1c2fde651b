// Stands in for Minecraft's BlockHitResult (Yarn util.hit.BlockHitResult, Mojang BlockHitResult).
package net.minecraft;

public class class_3965 {
}
