/*
 * Checks that the recipes screen lists only the unlocked telretra recipes of the player's recipe
 * book. Two recipes are registered under the telretra namespace: one is added to the book with
 * true and one with false. After one render, only the first name appears among the recorded drawn
 * texts. The screen sits on a Hub with no tab shown and callbacks that do nothing, so nothing from
 * the hub adds text to the frame.
 */
package telretra.editor.codex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1869;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2371;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

import telretra.editor.hub.Hub;
import telretra.editor.hub.HubTab;

class RecipesScreenTest {

  /**
   * Registers a new item under telretra:path and returns a 1 by 1 recipe with that same id. Its
   * single ingredient is built from field_10340 and its result is the new item, so the path shows
   * up in what the screen draws.
   */
  private static class_1869 recipe(String path) {
    class_1792 item = class_2378.method_10230(class_2378.field_11142, new class_2960("telretra", path),
        new class_1792(new class_1792.class_1793()));
    return new class_1869(new class_2960("telretra", path), 1, 1,
        class_2371.method_10213(1, class_1856.method_8091(class_2246.field_10340)), new class_1799(item));
  }

  @Test
  void listsTheUnlockedTelretraRecipesOfTheRecipeBook() {
    class_310 client = new class_310(new File("."));
    client.field_1687 = new class_638(class_1937.field_25179);
    client.field_1724 = new class_746(client.field_1687, new GameProfile(UUID.randomUUID(), "Dev"));
    // The boolean passed with each list is the only difference between the two recipes. The
    // assertions treat true as unlocked and false as locked.
    client.field_1724.method_3130().add(List.of(recipe("recipe_probe")), true);
    client.field_1724.method_3130().add(List.of(recipe("locked_probe")), false);

    client.method_1507(new RecipesScreen(
        new Hub(HubTab.shown(false), tab -> { }, input -> false, input -> Optional.empty()), () -> { }));
    // One render of the screen that method_1507 installed fills the drawn-text list that the
    // assertions read.
    client.field_1755.method_25394(new class_4587(), 0, 0, 0f);

    List<String> drawn = client.field_1772.drawn().stream().map(class_327.Drawn::text).toList();
    assertTrue(drawn.stream().anyMatch(text -> text.contains("recipe_probe")), drawn::toString);
    assertFalse(drawn.stream().anyMatch(text -> text.contains("locked_probe")), drawn::toString);
  }
}
