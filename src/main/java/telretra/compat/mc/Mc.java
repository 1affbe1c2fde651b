/*
 * Thin accessors over the client object, each reading one field or making one call, so the rest of
 * the mod reaches the screen, options, font, level, player and clipboard through one place.
 */
package telretra.compat.mc;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jspecify.annotations.Nullable;

/**
 * Accessors for the parts of the client the rest of the mod needs.
 */
public final class Mc {
	private Mc() {}

	public static @Nullable class_437 screen(class_310 client) {
		return client.field_1755;
	}

	public static void setScreen(class_310 client, @Nullable class_437 screen) {
		client.method_1507(screen);
	}

	/** The language code selected in the client's options. */
	public static String language(class_310 client) {
		return client.field_1690.field_1883;
	}

	public static class_327 font(class_310 client) {
		return client.field_1772;
	}

	/**
	 * Nullable as marked, like screen and player; ClientRecipes returns an empty list when either
	 * the level or the player is null.
	 */
	public static @Nullable class_638 level(class_310 client) {
		return client.field_1687;
	}

	public static @Nullable class_746 player(class_310 client) {
		return client.field_1724;
	}

	public static void setClipboard(class_310 client, String text) {
		client.field_1774.method_1455(text);
	}

	public static String clipboard(class_310 client) {
		return client.field_1774.method_1460();
	}
}
