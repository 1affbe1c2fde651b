// Stands in for Minecraft's ClientWorld (Yarn client.world.ClientWorld, Mojang ClientLevel).
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(key);
    }

    /** The client's world. */
    @Override
    public boolean method_8608() {
        return true;
    }
}
