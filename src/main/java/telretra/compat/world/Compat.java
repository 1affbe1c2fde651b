package telretra.compat.world;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3738;
import net.minecraft.class_5425;
import net.minecraft.class_5575;
import net.minecraft.class_5712;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/**
 * Wrappers for the world APIs used by the rest of the mod, so that callers
 * go through one place.
 */
public final class Compat {

	private Compat() {}

	/** Sends a status message to a player. */
	public static void tell(class_3222 player, class_2561 message) {
		player.method_43496(message);
	}

	/** Creates an entity of the given type in the given world. */
	public static <T extends class_1297> @Nullable T summon(class_1299<T> type, class_3218 world) {
		return type.method_5883(world);
	}

	/** Creates an entity spawned from an item's use action. */
	public static <T extends class_1297> @Nullable T summonFromItem(class_1299<T> type, class_3218 world) {
		return type.method_5883(world);
	}

	/**
	 * Places a structure template at {@code at}, with a random seeded from
	 * {@code seed}.
	 */
	public static boolean place(class_3499 template, class_5425 level, class_2338 at,
			class_3492 settings, long seed, int flags) {
		// The same block position is passed twice, once as the placement origin and once as the
		// pivot, so settings that rotate or mirror turn the template about its own corner.
		return template.method_15172(level, at, at, settings, class_5819.method_43049(seed), flags);
	}

	/** Fires the game event matching a {@link BlockEvent} at the given block. */
	public static void blockEvent(class_3218 level, BlockEvent event, class_2338 at, class_1297 source,
			class_2680 state) {
		// Only DESTROY maps to the first event; every other BlockEvent value falls through to the
		// second.
		level.method_43276(
				event == BlockEvent.DESTROY ? class_5712.field_28165 : class_5712.field_28164,
				at,
				class_5712.class_7397.method_43286(source, state)
		);
	}

	/**
	 * Sends a player to the world's spawn point in a task scheduled on the
	 * server, skipping players that have been removed by then.
	 */
	public static void sendToSpawn(class_3222 player, class_3218 level) {
		// The spot and yaw are worked out now, on the calling thread, and the teleport only runs
		// later, so a world change in between does not move the target.
		class_2338 at = Spawn.at(player, level);
		float yaw = level.method_43127();
		MinecraftServer server = level.method_8503();

		// The task is tagged with the current tick count, so it runs on the server thread after
		// the code that queued it has returned.
		server.method_18858(new class_3738(server.method_3780(), () -> {
			// By the time the task runs, the player may have left or died; those players are not
			// moved.
			if (!player.method_31481()) {
				// Adding 0.5 to x and z puts the player in the middle of the block; the pitch is
				// always level.
				player.method_14251(level, at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, yaw, 0);
			}
		}));
	}

	/** The UUID of the single-player host, if there is one. */
	public static Optional<UUID> singleplayerOwner(MinecraftServer server) {
		// This profile is null on a dedicated server, which gives an empty result.
		GameProfile profile = server.method_43824();
		return profile == null ? Optional.empty() : Optional.of(profile.getId());
	}

	/**
	 * Whether a player can reach a block, with {@code buffer} blocks of
	 * leeway.
	 */
	public static boolean reachesBlock(class_3222 player, class_2338 pos, double buffer) {
		return Reach.block(player, pos, buffer);
	}

	/** Teleports a player to a position in a world. */
	public static void teleport(class_3222 player, class_3218 level, double x, double y, double z, float yaw, float pitch) {
		player.method_14251(level, x, y, z, yaw, pitch);
	}

	/** Where a player should stand when sent to the world's spawn. */
	public static class_243 spawnAt(class_3222 player, class_3218 level) {
		return class_243.method_24955(Spawn.at(player, level));
	}

	/** The yaw a player should face their spawn with. */
	public static float spawnYaw(class_3218 level) {
		return level.method_43127();
	}

	/** Whether a block can be replaced rather than placed next to. */
	public static boolean replaceable(class_2680 state) {
		return state.method_26207().method_15800();
	}

	/** Whether entities tick in the given chunk. */
	public static boolean ticksWithEntities(class_3218 level, long chunk) {
		return level.method_37116(chunk) && level.method_37118(new class_1923(chunk).method_8323());
	}

	/** Whether a player is the one who opened this single-player world. */
	public static boolean isSingleplayerOwner(MinecraftServer server, class_3222 player) {
		return server.method_19466(player.method_7334());
	}

	/** The box covering every block between two corners, both included. */
	public static class_238 fullBlocks(class_2338 first, class_2338 second) {
		// The +1 on each maximum takes in the far block. For example, corners (2,0,5) and (0,3,5)
		// give the box from (0,0,5) to (3,4,6).
		return new class_238(
				Math.min(first.method_10263(), second.method_10263()),
				Math.min(first.method_10264(), second.method_10264()),
				Math.min(first.method_10260(), second.method_10260()),
				Math.max(first.method_10263(), second.method_10263()) + 1,
				Math.max(first.method_10264(), second.method_10264()) + 1,
				Math.max(first.method_10260(), second.method_10260()) + 1
		);
	}

	/** The entities of a type in a world that match a filter, as a new list. */
	public static <T extends class_1297> List<T> entities(class_3218 level, Class<T> type, Predicate<? super T> filter) {
		// The result is copied into a new list, so callers may change it freely.
		return new ArrayList<>(level.method_18198(class_5575.method_31795(type), filter));
	}

	/** The entities of a type inside a box in a world. */
	public static <T extends class_1297> List<T> entities(class_3218 level, Class<T> type, class_238 box, Predicate<? super T> filter) {
		return new ArrayList<>(level.method_18023(class_5575.method_31795(type), box, filter));
	}
}
