// Stands in for Minecraft's PlayerAbilities (Yarn entity.player.PlayerAbilities, Mojang Abilities).
package net.minecraft;

public class class_1656 {
    public boolean field_7477;
}
