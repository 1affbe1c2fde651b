// Stands in for Minecraft's DamageSource (Yarn entity.damage.DamageSource, Mojang DamageSource).
package net.minecraft;

public class class_1282 {
}
