// Stands in for Fabric API's HudElementRegistry: places mod HUD elements among the game's.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** The game's own elements draw nothing in the stand-in, so mod elements keep the order they were attached in. */
    private static final List<HudElement> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier identifier, HudElement element) {
        // Ids ignored; Fabric API places the element before beforeThis.
        ELEMENTS.add(element);
    }

    /** Host side: one HUD frame. */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        ELEMENTS.forEach(element -> element.extractRenderState(graphics, delta));
    }
}
