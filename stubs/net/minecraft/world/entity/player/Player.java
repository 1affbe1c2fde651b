// Stands in for Minecraft's Player (Mojang name); every player is a class_1657, which holds it.
package net.minecraft.world.entity.player;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;

public abstract class Player extends class_1309 {
    protected Player(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
