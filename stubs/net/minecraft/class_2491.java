// Stands in for Minecraft's NbtEnd (Yarn nbt.NbtEnd, Mojang EndTag): the "nothing" element.
package net.minecraft;

public final class class_2491 implements class_2520 {
    static final class_2491 INSTANCE = new class_2491();

    private class_2491() {
    }

    @Override
    public class_2491 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
