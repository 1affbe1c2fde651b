/*
 * Wraps a few client-side game calls behind static helpers. They report whether the HUD is hidden,
 * send an action-bar message to the player, give a contrast flag and a style bound to a font
 * identifier, and register a model property for program disks.
 */
package telretra.compat.canvas;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5272;
import net.minecraft.class_746;

import telretra.common.TelretraContent;
import telretra.common.TelretraMod;
import telretra.common.terminal.ProgramDisk;

/** Minecraft client operations used by Telretra. */
public final class ClientHooks {
    private ClientHooks() {}

    public static boolean hudHidden(class_310 client) {
        return client.field_1690.field_1842 || client.field_1690.field_1866;
    }

    public static void actionBar(class_746 player, class_2561 component) {
        player.method_7353(component, true);
    }

    public static boolean highContrast(class_310 client) {
        return false;
    }

    public static class_2583 inFont(class_2960 id) {
        return class_2583.field_24360.method_27704(id);
    }

    public static void registerItemProperties() {
        // The property reads 0 for a blank disk and 1 otherwise, so item models can switch on
        // whether the disk holds data.
        class_5272.method_27879(TelretraContent.PROGRAM_DISK,
                TelretraMod.id("has_data"),
                (stack, level, entity, seed) -> ProgramDisk.blank(stack) ? 0f : 1f);
    }
}
