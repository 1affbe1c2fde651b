/*
 * Item use creates an entity of the stored type through Compat.summon, places it beside the used
 * block, adds it to the level and then may consume one item.
 */
package telretra.common.content;

import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import telretra.compat.base.TelretraItem;
import telretra.compat.world.Compat;

/** An item that summons an entity of a fixed type next to the block it is used on. */
public final class SummonEgg extends TelretraItem {
	private final class_1299<?> type;

	public SummonEgg(class_1299<?> type, class_1792.class_1793 properties) {
		super(properties);

		this.type = type;
	}

	/** The entity this egg summons. */
	public class_1299<?> type() {
		return type;
	}

	/** {@inheritDoc} */
	public class_1269 method_7884(class_1838 context) {
		// Outside a class_3218 level it returns at once, so nothing is summoned or consumed.
		if (!(context.method_8045() instanceof class_3218 level)) return class_1269.field_5812;

		class_1297 entity = Compat.summon(type, level);

		// A null entity ends the use before anything is placed or consumed.
		if (entity == null) return class_1269.field_5814;

		class_2338 at = context.method_8037().method_10093(context.method_8038());
		// The 0.5 offsets centre the entity in the block on two axes, so x = 3 gives 3.5; the
		// second coordinate stays on the block's base.
		entity.method_5814(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5);
		entity.method_36456(context.method_8044());
		level.method_8649(entity);

		class_1657 player = context.method_8036();

		// With no player one item is always consumed; with a player, only when field_7477 is
		// false.
		if (player == null || !player.method_31549().field_7477)
			context.method_8041().method_7934(1);

		return class_1269.field_21466;
	}
}
