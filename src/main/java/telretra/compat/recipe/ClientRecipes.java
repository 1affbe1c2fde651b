/*
 * Walks every recipe collection in the player's recipe book and keeps shaped recipes that are
 * unlocked, not yet seen by id, and produce a telretra item. Each kept recipe is laid into a 3x3
 * grid with Recipe.shaped. The results are then sorted by the result item's registry id and
 * returned as an unmodifiable list.
 */
package telretra.compat.recipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1869;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_299;
import net.minecraft.class_310;
import net.minecraft.class_516;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** Reads Telretra's shaped recipes from the client's own recipe book. */
public final class ClientRecipes implements RecipeView {
	@Override
	public List<Recipe> recipes(class_310 minecraft) {
		class_746 player = minecraft.field_1724;
		class_638 level = minecraft.field_1687;

		// With no player or level there is no recipe book to read, so the result is an empty list
		// rather than an error.
		if (player == null || level == null) {
			return List.of();
		}

		class_299 book = player.method_3130();
		Set<class_2960> shown = new HashSet<>();
		List<Recipe> out = new ArrayList<>();

		for (class_516 collection : book.method_1393()) {
			for (class_1860<?> recipe : collection.method_2650()) {
				if (!(recipe instanceof class_1869 shaped)) continue;
				if (!book.method_14878(recipe)) continue; // only recipes the player has unlocked
				if (!shown.add(recipe.method_8114())) continue; // shown once, wherever it is filed

				class_1799 result = shaped.method_8110();
				if (result.method_7960() || !class_2378.field_11142.method_10221(result.method_7909()).method_12836().equals("telretra")) {
					continue; // only recipes for Telretra's own items
				}

				List<List<class_1799>> ingredients = new ArrayList<>();

				for (class_1856 ingredient : shaped.method_8117()) {
					ingredients.add(List.of(ingredient.method_8105()));
				}

				// Width and height let Recipe.shaped place the flat ingredient list row by row: in
				// a 2 by 2 recipe, ingredient 3 lands at grid row 1, column 1.
				out.add(Recipe.shaped(result, shaped.method_8150(), shaped.method_8158(), ingredients));
			}
		}

		// Ordered by the result item's registry id.
		out.sort(Comparator.comparingInt(recipe -> class_2378.field_11142.method_10206(recipe.result().method_7909())));

		return List.copyOf(out);
	}
}
