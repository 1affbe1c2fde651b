// Stands in for Minecraft's ServerWorldAccess (Yarn world.ServerWorldAccess, Mojang ServerLevelAccessor).
package net.minecraft;

public interface class_5425 {
}
