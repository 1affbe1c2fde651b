// Stands in for Minecraft's ClientPlayerEntity (Yarn client.network.ClientPlayerEntity, Mojang LocalPlayer).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    private final class_299 recipes = new class_299();
    /** The connection to the server this player plays on. */
    public final class_634 field_3944 = new class_634();

    public class_746(class_638 world, GameProfile profile) {
        super(class_1299.PLAYER, world, profile);
    }

    public class_299 method_3130() {
        return this.recipes;
    }
}
