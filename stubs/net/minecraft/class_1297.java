// Stands in for Minecraft's Entity (Yarn entity.Entity, Mojang Entity).
package net.minecraft;

public abstract class class_1297 {
    public class_1297(class_1299<?> type, class_1937 world) {
    }
}
