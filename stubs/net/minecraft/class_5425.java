// Stands in for Minecraft's ServerWorldAccess (Yarn world.ServerWorldAccess, Mojang ServerLevelAccessor).
package net.minecraft;

public interface class_5425 {
    /** The server world behind this access. */
    class_3218 method_8410();
}
