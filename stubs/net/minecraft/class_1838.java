// Stands in for Minecraft's ItemUsageContext (Yarn item.ItemUsageContext, Mojang UseOnContext).
package net.minecraft;

public class class_1838 {
}
