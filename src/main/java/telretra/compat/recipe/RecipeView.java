package telretra.compat.recipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * The recipes the client can show.
 */
public interface RecipeView {
	List<Recipe> recipes(class_310 minecraft);

	/** A recipe laid out in a 3x3 grid; each cell lists the stacks it accepts. */
	record Recipe(class_1799 result, List<List<class_1799>> cells) {
		/**
		 * Lays a {@code width} by {@code height} ingredient list into the 3x3 grid; cells outside it are empty.
		 */
		public static Recipe shaped(class_1799 result, int width, int height, List<List<class_1799>> ingredients) {
			List<List<class_1799>> cells = new ArrayList<>();

			for (int y = 0; y < 3; y++) {
				for (int x = 0; x < 3; x++) {
					// Width and height must be at most three; larger values lose cells outside the
					// grid.
					boolean blank = x >= width || y >= height;
					// The index is row-major: at width 2, cell (x=1, y=1) reads ingredient 3.
					cells.add(blank ? List.of() : ingredients.get(y * width + x));
				}
			}

			return new Recipe(result, List.copyOf(cells));
		}

		/**
		 * Groups non-empty cells by the items they accept and counts how many cells each group fills.
		 */
		public List<Need> needs() {
			// Cells accepting the same items are the same need.
			Map<List<class_1792>, Need> needs = new LinkedHashMap<>();

			for (List<class_1799> cell : this.cells) {
				if (cell.isEmpty()) continue;

				// Keys compare items only, ignoring stack counts, and the order of choices counts.
				List<class_1792> key = cell.stream().map(class_1799::method_7909).toList();
				Need seen = needs.get(key);

				// The stored choices come from the latest matching cell; only the count builds up.
				needs.put(key, new Need(cell, seen == null ? 1 : seen.count() + 1));
			}

			return List.copyOf(needs.values());
		}
	}

	/** One requirement of a recipe and how many cells need it. */
	record Need(List<class_1799> choices, int count) {
	}
}
