/*
 * Defines a block with a horizontal FACING property that hands its use to a swappable static
 * Runnable. Placement sets FACING from the placement context. An empty-hand use runs the opener
 * only when the level's method_8608 check is true. Both branches return a fixed result without
 * changing the world.
 */
package telretra.common.progression;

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
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import telretra.common.TelretraMod;
import telretra.compat.base.TelretraBlock;

/**
 * A horizontally facing block that opens the Codex. The opening happens on the client, through
 * the installed opener; the server only consumes the use.
 */
public final class CodexBlock extends TelretraBlock {

    private static final class_2754<class_2350> FACING = class_2383.field_11177;

    /**
     * Shared by every CodexBlock. Until setClientOpener replaces it, each use only logs this
     * warning.
     */
    private static Runnable opener = () -> TelretraMod.LOGGER.warn("No Codex opener installed; the block does nothing");

    public CodexBlock(class_4970.class_2251 properties) {
        super(properties, CodexBlock::new);
        // The default state faces field_11039, so a state built without placement still has a
        // FACING value.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11039));
    }

    /** Install the client opener. */
    public static void setClientOpener(Runnable newOpener) {
        // Replaces the opener for every CodexBlock at once, and the last call wins.
        opener = newOpener;
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING must be registered here, or the method_11657 calls in the constructor and in
        // placement would be given an unknown property.
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    public class_1269 useEmpty(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // The opener runs only on the side where method_8608 is true; the other side returns
        // field_21466 without running it.
        if (level.method_8608()) {
            opener.run();
            return class_1269.field_5812;
        }
        return class_1269.field_21466;
    }
}
