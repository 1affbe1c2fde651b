// Stands in for Minecraft's ItemPlacementContext (Yarn item.ItemPlacementContext, Mojang BlockPlaceContext).
package net.minecraft;

public class class_1750 extends class_1838 {
}
