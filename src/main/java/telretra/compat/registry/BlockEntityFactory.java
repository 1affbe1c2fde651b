package telretra.compat.registry;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/** Builds a block entity from its position and block state. A method reference to the block entity's
 * two-argument constructor fits exactly. */
@FunctionalInterface
public interface BlockEntityFactory<T extends class_2586> {

    /** Creates the block entity at the given position for the given state. */
    T create(class_2338 pos, class_2680 state);

}
