// Stands in for Minecraft's Language (Yarn util.Language, Mojang Language).
package net.minecraft;

public abstract class class_2477 {
}
