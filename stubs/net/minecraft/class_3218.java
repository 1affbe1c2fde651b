// Stands in for Minecraft's ServerWorld (Yarn server.world.ServerWorld, Mojang ServerLevel).
package net.minecraft;

public class class_3218 extends class_1937 implements class_5425 {
}
