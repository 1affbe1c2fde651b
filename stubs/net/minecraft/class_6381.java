// Stands in for Minecraft's NarrationPart (Yarn client.gui.screen.narration.NarrationPart, Mojang NarratedElementType).
package net.minecraft;

public enum class_6381 {
    field_33788,
    field_33789,
    field_33790,
    field_33791
}
