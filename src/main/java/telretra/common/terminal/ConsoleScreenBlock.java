package telretra.common.terminal;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.server.level.ServerLevel;

import telretra.compat.base.TelretraEntityBlock;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;

/**
 * The console screen: it shows the console of the automaton it is linked to. Used with an empty
 * hand on the server, it links to the nearest automaton, and says so when there is none.
 */
public final class ConsoleScreenBlock extends TelretraEntityBlock {

    static final String NO_ROBOT_KEY = "ui.telretra.screen.no_robot";

    public ConsoleScreenBlock(class_4970.class_2251 properties) {
        super(properties, ConsoleScreenBlock::new);
    }

    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new ConsoleScreenBlockEntity(pos, state);
    }

    @Override
    public class_1269 useEmpty(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (level instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer
                && level.method_8321(pos) instanceof ConsoleScreenBlockEntity screen) {
            if (!screen.linkNearest((ServerLevel) serverLevel)) {
                Compat.tell(serverPlayer, Texts.translatable(NO_ROBOT_KEY));
            }
            return class_1269.field_21466;
        }
        return class_1269.field_5812;
    }
}
