/*
 * Draws a console block entity's text lines as floating name tags above the block.
 * extractRenderState copies the entity's current lines into a reusable State, and submit then
 * works only from that State, sending one name tag per line at the block's horizontal centre (0.5,
 * 0.5). Each line's height comes from ConsoleLayout.height given its index and the line count, so
 * the stack depends on both. With an empty list nothing is submitted.
 */
package telretra.fabric.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import telretra.common.terminal.ConsoleScreenBlockEntity;
import telretra.compat.render.ConsoleLayout;

/**
 * Renders the console screen's text {@link ConsoleScreenBlockEntity#lines()
 * lines} as nametags stacked above the block.
 */
public final class ConsoleScreenRenderer
        implements BlockEntityRenderer<ConsoleScreenBlockEntity, ConsoleScreenRenderer.State> {
    /** Render state carrying the text lines to float. */
    public static final class State extends BlockEntityRenderState {
        /**
         * Starts empty, so a state submitted before any extraction draws nothing.
         */
        public List<String> lines = List.of();
    }

    public ConsoleScreenRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ConsoleScreenBlockEntity entity, State state, float partialTick,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // Fills the shared base fields, including the light value submit passes on, before the
        // lines are added.
        BlockEntityRenderer.super.extractRenderState(entity, state, partialTick, cameraPosition, breakProgress);
        // Stores the list the entity returns, replacing last frame's reference.
        state.lines = entity.lines();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        int count = state.lines.size();
        // Passing both i and count lets the layout place each line relative to the whole stack, so
        // adding a line can move the others.
        for (int i = 0; i < count; i++)
            collector.submitNameTag(poseStack, new Vec3(0.5, ConsoleLayout.height(i, count), 0.5), 0,
                Component.literal(state.lines.get(i)), false, state.lightCoords, camera);
    }
}
