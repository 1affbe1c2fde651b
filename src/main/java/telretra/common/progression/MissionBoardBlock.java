/*
 * Defines a board block with a horizontal FACING property that delegates its use to a swappable
 * static handler. Placement sets FACING from the placement context. An empty-hand use forwards the
 * player and the board's position to the handler only when the player is a class_3222. Any other
 * player gets field_5812 and nothing runs. The block keeps no state beyond FACING.
 */
package telretra.common.progression;

import java.util.function.BiConsumer;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import telretra.common.TelretraMod;
import telretra.compat.base.TelretraBlock;

/**
 * A horizontally facing mission board. The block is only furniture: when a server player uses it,
 * the installed opener is handed that player and the board's position.
 */
public final class MissionBoardBlock extends TelretraBlock {

    private static final class_2754<class_2350> FACING = class_2383.field_11177;

    /**
     * Shared by every MissionBoardBlock. The default only logs the board's position, so a board
     * used before setOpener runs does nothing else.
     */
    private static BiConsumer<class_3222, class_2338> opener =
            (player, pos) -> TelretraMod.LOGGER.warn("No board opener installed; the board at {} does nothing", pos);

    public MissionBoardBlock(class_4970.class_2251 properties) {
        super(properties, MissionBoardBlock::new);
        // The default facing here is field_11035, unlike CodexBlock's field_11039.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11035));
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING must be registered here for the method_11657 calls in the constructor and in
        // placement to accept it.
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    /** Install the opener run for a server player using a board. */
    public static void setOpener(BiConsumer<class_3222, class_2338> newOpener) {
        // Replaces the handler for every board at once, and the last call wins.
        opener = newOpener;
    }

    @Override
    public class_1269 useEmpty(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // A class_3222 check picks the branch here, not a level-side check, so the handler is only
        // ever given a class_3222 and the board then returns field_21466.
        if (player instanceof class_3222 serverPlayer) {
            opener.accept(serverPlayer, pos);
            return class_1269.field_21466;
        }
        return class_1269.field_5812;
    }
}
