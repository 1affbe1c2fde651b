package telretra.common.terminal;

import java.util.function.BiConsumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.server.level.ServerPlayer;

import telretra.common.TelretraContent;
import telretra.common.TelretraMod;
import telretra.compat.base.TelretraEntityBlock;

/**
 * The terminal: it holds a project in its block entity, and a server player who uses it with an
 * empty hand is handed to the installed opener, which opens the editor on it.
 */
public final class TerminalBlock extends TelretraEntityBlock {

    /** Until an opener is installed, a use logs the position and does nothing more. */
    private static BiConsumer<class_3222, TerminalBlockEntity> opener =
            (player, terminal) -> TelretraMod.LOGGER.warn("No terminal opener installed");

    public TerminalBlock(class_4970.class_2251 properties) {
        super(properties, TerminalBlock::new);
    }

    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new TerminalBlockEntity(pos, state);
    }

    /** Installs the opener run for a server player using a terminal. */
    public static void setOpener(BiConsumer<class_3222, TerminalBlockEntity> newOpener) {
        opener = newOpener;
    }

    /** A held program disk saves the terminal's program onto itself or loads its own into it. */
    @Override
    public class_1269 useWith(class_1799 held, class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_1268 hand, class_3965 hit) {
        if (!held.method_31574(TelretraContent.PROGRAM_DISK)) {
            return class_1269.field_5811;
        }
        // As in ProgramDisk.useOn, the client side reports success without acting.
        return player instanceof ServerPlayer serverPlayer && level.method_8321(pos) instanceof TerminalBlockEntity terminal
                ? ProgramDisk.onTerminal(serverPlayer, terminal, held)
                : class_1269.field_5812;
    }

    @Override
    public class_1269 useEmpty(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (player instanceof class_3222 serverPlayer && level.method_8321(pos) instanceof TerminalBlockEntity terminal) {
            opener.accept(serverPlayer, terminal);
            return class_1269.field_21466;
        }
        return class_1269.field_5812;
    }
}
