// Stands in for Minecraft's SoundEvents (Yarn sound.SoundEvents, Mojang SoundEvents).
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_15015 = sound("ui.button.click");
    public static final class_3414 field_14709 = sound("entity.player.levelup");
    public static final class_3414 field_22463 = sound("block.smithing_table.use");
    public static final class_3414 field_14793 = sound("block.note_block.chime");
    public static final class_3414 field_14800 = sound("entity.firework_rocket.twinkle");
    public static final class_3414 field_26980 = sound("block.amethyst_block.chime");
    // The sound of the stand-in's block sound group.
    static final class_3414 STONE_PLACE = sound("block.stone.place");

    private class_3417() {
    }

    private static class_3414 sound(String path) {
        return new class_3414(new class_2960("minecraft", path));
    }
}
