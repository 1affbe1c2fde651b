package telretra.fabric.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import telretra.common.TelretraMod;
import telretra.common.automaton.MinerEntity;
import telretra.common.automaton.VisualState;
import telretra.compat.render.BotMemory;
import telretra.editor.client.BotLook;

/**
 * Renders a miner: the bot model with a glow layer drawn above it, and
 * its bubble as the name tag. {@link #extractRenderState} turns the
 * entity's state and reaction clocks into plain numbers the pose below
 * consumes.
 */
public final class MinerRenderer extends EntityRenderer<MinerEntity, MinerRenderer.State> {
    /** A miner's visual state and reaction clocks, as numbers. */
    public static final class State extends EntityRenderState {
        /**
         * Interpolated body yaw in degrees, used to turn the model in submit.
         */
        public float yaw;
        public VisualState visual = VisualState.IDLE;
        /** Ticks since {@link #visual} began. */
        public float sinceChange = Float.MAX_VALUE;
        /** Ticks since the last operator cheer. */
        public float sinceCheer = Float.MAX_VALUE;
        /** Walk amount — 1 while the bot just moved, fading over 3 ticks; driven by rendered movement, not the synced flag. */
        public float walk;
        /** The customization kits worn on this bot. */
        public Set<BotLook.Kit> kits = EnumSet.noneOf(BotLook.Kit.class);
    }

    static final Identifier TEXTURE = TelretraMod.id("textures/entity/bot.png");
    private static final RenderType GLOW = RenderTypes.eyes(TelretraMod.id("textures/entity/bot_glow.png"));
    /** Squared travel since the last tick above which the bot counts as moving. */
    private static final double MOVED_SQR = 1e-6;

    private final BotModel model;
    private final Map<MinerEntity, BotMemory> memories = new WeakHashMap<>();

    public MinerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new BotModel(context.bakeLayer(BotModel.LAYER));
        this.shadowRadius = 0.35f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MinerEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Age includes the partial tick, so clocks advance smoothly between ticks and can run
        // backwards only when the age itself resets.
        float age = state.ageInTicks; // partial tick included
        // Walk from rendered movement: any travel since the last tick
        // restarts the walk, which then fades over three ticks.
        boolean moved = entity.position().distanceToSqr(entity.xo, entity.yo, entity.zo) > MOVED_SQR;
        // The memory is removed before being re-put so a fresh BotMemory from next() replaces the old
        // entry; the weak map lets a despawned miner's memory go with the entity.
        BotMemory memory = BotMemory.next(memories.remove(entity), age, entity.visual(), entity.cheered(), moved);
        memories.put(entity, memory);
        state.yaw = entity.getYRot(partialTick);
        state.visual = memory.visual();
        state.sinceChange = memory.sinceChange(age);
        state.sinceCheer = memory.sinceCheer(age);
        state.walk = memory.walk(age);
        state.kits = BotLook.Kit.of(entity.kits());
    }

    // The bubble, when there is one, is shown as the name tag.
    @Override
    protected boolean shouldShowName(MinerEntity entity, double distanceToCameraSq) {
        return entity.bubble().isPresent();
    }

    @Override
    protected Component getNameTag(MinerEntity entity) {
        // Reached only when shouldShowName saw a bubble, so the empty fallback is not expected to
        // show.
        return Component.literal(entity.bubble().orElse(""));
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        // Turns the model to face the interpolated yaw; the 180 degrees and the flip below put
        // model space into world orientation.
        pose.mulPose(Axis.YP.rotationDegrees(180f - state.yaw));
        // The model is built upside down and mirrored, so both X and Y are negated.
        pose.scale(-1f, -1f, 1f);
        // After the flip, this lifts the model so its base sits on the entity's feet.
        pose.translate(0f, -1.501f, 0f);
        collector.submitModel(model, state, pose, TEXTURE, state.lightCoords,
            OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        // The glow layer, ordered after the base model.
        collector.order(1).submitModel(model, state, pose, GLOW, state.lightCoords,
            OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        pose.popPose();
        // Called after the pose is popped so the name tag and shadow use the untransformed pose.
        super.submit(state, pose, collector, camera);
    }
}
