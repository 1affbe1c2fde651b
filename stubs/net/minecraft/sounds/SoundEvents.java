// Stands in for Minecraft's SoundEvents (Mojang name): the sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent BOOK_PAGE_TURN = new SoundEvent();
    public static final SoundEvent UI_CARTOGRAPHY_TABLE_TAKE_RESULT = new SoundEvent();

    private SoundEvents() {
    }
}
