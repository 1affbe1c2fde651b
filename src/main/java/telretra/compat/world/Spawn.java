/*
 * Picks the block a player is placed on when sent to the world spawn. at() either samples a square
 * of columns around the shared spawn in a scattered order, keeping the first column whose ground()
 * result leaves roomFor the player, or hands the shared spawn to fixed(), which climbs and then
 * descends that single column. roomFor() is the collision test both paths share.
 */
package telretra.compat.world;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1934;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_4076;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/**
 * Finds where to put a player who is sent to the world's spawn.
 */
final class Spawn {

	private Spawn() {}

	static class_2338 at(class_3222 player, class_3218 level) {
		class_2338 shared = level.method_43126();
		MinecraftServer server = level.method_8503();

		// Search a square around the world spawn, limited by the spawn radius
		// and the world border, for a spot with ground and room to stand.
		if (level.method_8597().comp_642() && server.method_27728().method_210() != class_1934.field_9216) {
			int radius = Math.max(0, server.method_3829(level));
			int border = class_3532.method_15357(
					level.method_8621().method_11961(shared.method_10263(), shared.method_10260())
			);
			// A border of 5 with a radius of 10 gives radius 5; a border of 1 or less forces
			// radius 1, a 3 by 3 square.
			if (border < radius) radius = border;
			if (border <= 1) radius = 1;

			int diameter = radius * 2 + 1;
			// Computed in long and capped so a huge radius cannot overflow the cell count.
			long area = (long) diameter * diameter;
			int count = area > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) area;
			// With 9 cells the step is 8, so start 4 visits 4, 3, 2, 1, 0, 8, 7 and on; larger
			// squares stride by 17 from the random start.
			int step = count <= 16 ? count - 1 : 17;
			int start = ThreadLocalRandom.current().nextInt(count);

			for (int i = 0; i < count; i++) {
				int cell = (int) ((start + (long) step * i) % count);
				// Cells are laid out row by row: with radius 1, cell 5 is x offset 5 % 3 - 1 = 1
				// and z offset 5 / 3 - 1 = 0.
				class_2338 candidate = ground(level, shared.method_10263() + cell % diameter - radius, shared.method_10260() + cell / diameter - radius);
				if (candidate != null && roomFor(player, level, candidate)) return candidate;
			}

			return fixed(player, level, shared);
		}

		return fixed(player, level, shared);
	}

	// Up until there is room, then down while there is room, then back up
	// one block.
	private static class_2338 fixed(class_3222 player, class_3218 level, class_2338 suggestion) {
		class_2338.class_2339 at = suggestion.method_25503();

		while (!roomFor(player, level, at) && at.method_10264() < level.method_31600()) {
			at.method_10098(class_2350.field_11036);
		}
		while (roomFor(player, level, at) && at.method_10264() > level.method_31607()) {
			at.method_10098(class_2350.field_11033);
		}

		// Both loops are bounded by the world's height limits; the final step up moves one block
		// above where the descent stopped.
		return at.method_10098(class_2350.field_11036).method_10062();
	}

	private static boolean roomFor(class_3222 player, class_3218 level, class_2338 feet) {
		return level.method_8587(player, player.method_18377(class_4050.field_18076).method_30757(class_243.method_24955(feet)));
	}

	// The standable surface of this column, or null where there is none.
	@Nullable
	private static class_2338 ground(class_3218 level, int x, int z) {
		class_2818 chunk = level.method_8497(class_4076.method_18675(x), class_4076.method_18675(z));

		int top = level.method_8597().comp_643()
				? level.method_14178().method_12129().method_12100(level)
				: chunk.method_12005(class_2902.class_2903.field_13197, x & 0xF, z & 0xF);
		if (top < level.method_31607()) return null;

		int surface = chunk.method_12005(class_2902.class_2903.field_13202, x & 0xF, z & 0xF);
		if (surface <= top && surface > chunk.method_12005(class_2902.class_2903.field_13200, x & 0xF, z & 0xF)) return null;

		class_2338.class_2339 at = new class_2338.class_2339();
		// Scanning down from one above the top, the first block whose collision shape passes the
		// full-face test on its upper side yields the position just above it.
		for (int y = top + 1; y >= level.method_31607(); y--) {
			at.method_10103(x, y, z);
			class_2680 state = level.method_8320(at);
			if (!state.method_26227().method_15769()) break;
			if (class_2248.method_9501(state.method_26220(level, at), class_2350.field_11036)) return at.method_10084().method_10062();
		}

		return null;
	}
}
