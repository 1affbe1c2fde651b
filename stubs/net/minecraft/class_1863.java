// Stands in for Minecraft's RecipeManager (Yarn recipe.RecipeManager, Mojang RecipeManager): the shaped recipes of the packs.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * Collects only shaped crafting recipes from pack files, whereas Minecraft's recipe manager loads
 * every recipe type.
 */
public class class_1863 {
    private final List<class_1869> recipes = new CopyOnWriteArrayList<>();

    /** Reads the pack's data/&lt;namespace&gt;/recipe/&lt;path&gt;.json files of type minecraft:crafting_shaped. */
    public void addPack(Path root) {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                Path at = data.relativize(file);
                if (at.getNameCount() > 2 && at.getName(1).toString().equals("recipe")) {
                    String path = at.subpath(2, at.getNameCount()).toString().replace('\\', '/');
                    try (Reader reader = Files.newBufferedReader(file)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        if (json.get("type").getAsString().equals("minecraft:crafting_shaped")) {
                            // A malformed recipe or unknown item throws out of addPack here, while
                            // Minecraft logs the error and skips that recipe.
                            this.recipes.add(shaped(new class_2960(at.getName(0).toString(), path.substring(0, path.length() - 5)), json));
                        }
                    }
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** The pattern's rows fill the grid; each key is an {"item": id} ingredient, a space an empty cell. */
    private static class_1869 shaped(class_2960 id, JsonObject json) {
        List<String> rows = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
        int width = rows.get(0).length();
        class_2371<class_1856> cells = class_2371.method_10213(width * rows.size(), class_1856.method_8091());
        for (int cell = 0; cell < cells.size(); cell++) {
            String key = String.valueOf(rows.get(cell / width).charAt(cell % width));
            if (!key.equals(" ")) {
                // Only a single {"item": id} key is read, while Minecraft also accepts tags and
                // lists of alternatives.
                cells.set(cell, class_1856.method_8091(item(json.getAsJsonObject("key").getAsJsonObject(key).get("item"))));
            }
        }
        JsonObject result = json.getAsJsonObject("result");
        return new class_1869(id, width, rows.size(), cells,
                new class_1799(item(result.get("id")), result.has("count") ? result.get("count").getAsInt() : 1));
    }

    private static class_1792 item(JsonElement id) {
        return class_2378.field_11142.method_17966(new class_2960(id.getAsString()))
                .orElseThrow(() -> new IllegalArgumentException("no item " + id));
    }

    /** Every recipe read. */
    public List<class_1869> recipes() {
        return this.recipes;
    }
}
