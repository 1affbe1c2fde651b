package telretra.compat.events;

import java.util.Collection;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_304;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;

import telretra.common.TelretraContent;
import telretra.common.TelretraMod;
import telretra.compat.canvas.GuiCanvas;
import telretra.editor.client.BotModel;
import telretra.editor.client.ConsoleScreenRenderer;
import telretra.editor.client.MinerRenderer;
import telretra.editor.client.QuestTracker;

/** Fabric-side client hook registration. */
public final class FabricClientEvents {

    private FabricClientEvents() {}

    /**
     * Registers the Telretra key mappings; each mapping carries its category.
     */
    public static void keys(Collection<class_304> keys) {
        // Every mapping in the collection is registered as given; an empty collection registers
        // nothing.
        keys.forEach(KeyMappingHelper::registerKeyMapping);
    }

    /**
     * The supplier is read lazily through the method reference, so the layer definition is built
     * when Fabric asks for it, not at registration.
     */
    public static void modelLayer(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
        ModelLayerRegistry.registerModelLayer(layer, definition::get);
    }

    /** Attaches the quest tracker to the HUD, before the boss bar, drawing through a
     * {@link GuiCanvas}. */
    public static void hud(QuestTracker tracker) {
        // Anchoring before the boss bar draws the tracker beneath it in HUD order; a fresh canvas
        // wraps each frame's graphics.
        HudElementRegistry.attachElementBefore(VanillaHudElements.BOSS_BAR,
                TelretraMod.id("quest_tracker"),
                (graphics, delta) -> tracker.draw(GuiCanvas.hud(graphics.pose())));
    }

    /** Registers the bot entity renderers — miner, builder and farmer share the miner renderer —
     * and the programmable screen's block-entity renderer. */
    public static void renderers() {
        // The builder and farmer reuse the miner renderer, so any change to it shows on all three
        // bots.
        EntityRenderers.register(TelretraContent.MINER, MinerRenderer::new);
        EntityRenderers.register(TelretraContent.BUILDER, MinerRenderer::new);
        EntityRenderers.register(TelretraContent.FARMER, MinerRenderer::new);
        BlockEntityRenderers.register(TelretraContent.SCREEN_BLOCK_ENTITY, ConsoleScreenRenderer::new);
    }

    /** Registers the {@link BotModel} layer. */
    public static void models() {
        // Needs to run before renderers that bake BotModel.LAYER are created.
        modelLayer(BotModel.LAYER, BotModel::createLayer);
    }
}
