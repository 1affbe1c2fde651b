package telretra.common.progression;

import java.util.function.Consumer;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import telretra.common.TelretraMod;
import telretra.compat.base.TelretraBlock;

/**
 * A block that opens the skill tree for the server player who uses it.
 *
 * <p>It does nothing but log a warning until an opener is installed with {@link #setOpener}.</p>
 */
public final class SkillTreeBlock extends TelretraBlock {

    /**
     * The default only logs, so the block stays usable before setOpener runs.
     */
    private static Consumer<class_3222> opener = player -> TelretraMod.LOGGER.warn(
            "No skill tree opener installed; the block does nothing");

    public SkillTreeBlock(class_4970.class_2251 properties) {
        super(properties, SkillTreeBlock::new);
    }

    /** replaces what using the block does for a server player */
    public static void setOpener(Consumer<class_3222> newOpener) {
        opener = newOpener;
    }

    @Override
    public class_1269 useEmpty(
            class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // Only the server-side player opens the tree. Client-side use returns the other result and
        // runs no opener.
        if (player instanceof class_3222 serverPlayer) {
            opener.accept(serverPlayer);
            return class_1269.field_21466;
        }
        return class_1269.field_5812;
    }
}
