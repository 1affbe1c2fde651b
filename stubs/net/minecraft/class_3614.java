// Stands in for Minecraft's Material (Yarn block.Material, Mojang Material).
package net.minecraft;

public final class class_3614 {
    public static final class_3614 field_15953 = new class_3614(false, true);
    // The materials of the vanilla blocks the stand-in registers.
    static final class_3614 AIR = new class_3614(true, false);
    static final class_3614 STONE = new class_3614(false, true);

    private final boolean replaceable;
    private final boolean solid;

    private class_3614(boolean replaceable, boolean solid) {
        this.replaceable = replaceable;
        this.solid = solid;
    }

    /** Whether a block of this material gives way to a placed block (air, fluids, plants). */
    public boolean method_15800() {
        return this.replaceable;
    }

    /** Whether blocks of this material collide. */
    boolean solid() {
        return this.solid;
    }
}
