/*
 * Builds and animates a small robot model for the miner renderer. createLayer defines the part
 * tree: a body at y=21 carrying the head (with antenna, helmet and one flat plane per face), two
 * arms holding drill and hoe, a back hopper with trowel and a seed bag, while both legs hang
 * directly off the root. The constructor fetches those parts by the same string names, so a rename
 * in one place must be matched in the other. Each frame setupAnim toggles kit gear, adds breathing
 * and walking, applies the per-state pose, overlays a cheer or error shake, and finally shows
 * exactly one face.
 */
package telretra.fabric.client;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import telretra.common.TelretraMod;
import telretra.common.automaton.VisualState;
import telretra.editor.client.BotLook;

/**
 * The bot rig (see {@link #createLayer()}) animated per {@link VisualState},
 * plus the kit gear and face frames selected by {@link BotLook.Kit} and {@link BotLook.Face}.
 */
public final class BotModel extends EntityModel<MinerRenderer.State> {
    /**
     * Location under which createLayer's definition is registered and baked, built from
     * TelretraMod.id("bot") with layer name "main".
     */
    public static final ModelLayerLocation LAYER =
        new ModelLayerLocation(TelretraMod.id("bot"), "main");

    /**
     * The four states that get a fading body shake in setupAnim while sinceChange is still inside
     * the reaction window.
     */
    private static final Set<VisualState> ERRORS = EnumSet.of(
        VisualState.COMPILE_ERROR, VisualState.FAULTED,
        VisualState.OVERHEATED, VisualState.EMERGENCY_STOP);

    /**
     * Each handle is fetched in the constructor through its parent, mirroring createLayer's
     * nesting (drill_bit under drill under right_arm), so moving a part to another parent means
     * changing both methods.
     */
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart antenna;
    private final ModelPart helmet;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart drill;
    private final ModelPart drillBit;
    private final ModelPart hoe;
    private final ModelPart hopper;
    private final ModelPart trowel;
    private final ModelPart seedBag;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    /**
     * One face plane per BotLook.Face; setupAnim makes exactly the chosen one visible and hides
     * the rest.
     */
    private final Map<BotLook.Face, ModelPart> faces = new EnumMap<>(BotLook.Face.class);

    public BotModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = body.getChild("head");
        antenna = head.getChild("antenna");
        helmet = head.getChild("helmet");
        rightArm = body.getChild("right_arm");
        leftArm = body.getChild("left_arm");
        drill = rightArm.getChild("drill");
        drillBit = drill.getChild("drill_bit");
        hoe = leftArm.getChild("hoe");
        hopper = body.getChild("hopper");
        trowel = hopper.getChild("trowel");
        seedBag = body.getChild("seed_bag");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
        // Face parts are found by face.part(), the same name createLayer gives them, so every enum
        // value needs its own part in the layer.
        for (BotLook.Face face : BotLook.Face.values())
            faces.put(face, head.getChild(face.part()));
    }

    /**
     * Child offsets are relative to the parent pivot: head sits 5 above the body (model y=16) and
     * the antenna pivot 7 above that (y=9), because smaller y is higher.
     */
    public static net.minecraft.client.model.geom.builders.LayerDefinition createLayer() {
        net.minecraft.client.model.geom.builders.MeshDefinition mesh =
            new net.minecraft.client.model.geom.builders.MeshDefinition();
        net.minecraft.client.model.geom.builders.PartDefinition root = mesh.getRoot();
        // Body group sits at y=21, above the legs.
        net.minecraft.client.model.geom.builders.PartDefinition body = root.addOrReplaceChild("body",
            net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -5.0F, -3.0F, 8.0F, 5.0F, 6.0F),
            PartPose.offset(0.0F, 21.0F, 0.0F));
        // A 10x7x8 head box plus two 1x2x2 side knobs; mirror() stays on for the second knob, so
        // it reuses the first knob's texture flipped.
        net.minecraft.client.model.geom.builders.PartDefinition head = body.addOrReplaceChild("head",
            net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                .texOffs(28, 0).addBox(-5.0F, -7.0F, -4.0F, 10.0F, 7.0F, 8.0F)
                .texOffs(22, 17).addBox(-6.0F, -5.0F, -1.0F, 1.0F, 2.0F, 2.0F)
                .mirror().addBox(5.0F, -5.0F, -1.0F, 1.0F, 2.0F, 2.0F),
            PartPose.offset(0.0F, -5.0F, 0.0F));
        // The pivot is on top of the head, so zRot and xRot swing the stem and tip about their
        // base.
        head.addOrReplaceChild("antenna",
            net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                .texOffs(20, 11).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F)
                .texOffs(14, 17).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 2.0F, 2.0F),
            PartPose.offset(0.0F, -7.0F, 0.0F));
        // Miner kit gear: helmet brim, dome and front lamp on top of the head.
        head.addOrReplaceChild("helmet",
            net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                .texOffs(0, 41).addBox(-5.5F, -7.5F, -5.5F, 11.0F, 1.0F, 10.0F)
                .texOffs(0, 52).addBox(-4.5F, -10.0F, -4.0F, 9.0F, 3.0F, 8.0F)
                .texOffs(48, 19).addBox(-1.5F, -9.5F, -5.0F, 3.0F, 2.0F, 1.0F),
            PartPose.ZERO);
        // Each face is a zero-depth 8x5 plane drawn only on its NORTH side, placed at z=-4.1 so it
        // sits 0.1 in front of the head's front at z=-4 rather than coplanar with it.
        for (BotLook.Face face : BotLook.Face.values())
            head.addOrReplaceChild(face.part(),
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                    .texOffs(face.u(), face.v())
                    .addBox(-4.0F, -6.0F, -4.1F, 8.0F, 5.0F, 0.0F, EnumSet.of(Direction.NORTH)),
                PartPose.ZERO);
        // The pivot is at the shoulder with a resting tilt (-0.15 forward, 0.12 outward); the left
        // arm uses the opposite zRot sign.
        net.minecraft.client.model.geom.builders.PartDefinition rightArm =
            body.addOrReplaceChild("right_arm",
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                    .texOffs(0, 11).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                    .texOffs(8, 11).addBox(-1.5F, 3.0F, -1.5F, 3.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(-5.0F, -4.0F, 0.0F, -0.15F, 0.0F, 0.12F));
        // Sits at the hand (4 below the shoulder, 1.5 forward), the same spot the hoe uses on the
        // left arm.
        net.minecraft.client.model.geom.builders.PartDefinition drill =
            rightArm.addOrReplaceChild("drill",
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                    .texOffs(28, 15).addBox(-2.0F, -2.0F, -1.0F, 4.0F, 4.0F, 1.0F),
                PartPose.offset(0.0F, 4.0F, -1.5F));
        // Three boxes narrowing from 3 to 2 to 1 point forward along -z, so the zRot set in
        // DIGGING spins the bit about its own length.
        drill.addOrReplaceChild("drill_bit",
            net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                .texOffs(38, 15).addBox(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 2.0F)
                .texOffs(48, 15).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 2.0F)
                .texOffs(56, 15).addBox(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 2.0F),
            PartPose.offset(0.0F, 0.0F, -1.0F));
        // mirror() precedes both boxes, so upper arm and hand alike reuse the right arm's texture
        // flipped.
        net.minecraft.client.model.geom.builders.PartDefinition leftArm =
            body.addOrReplaceChild("left_arm",
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                    .mirror().texOffs(0, 11).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 4.0F, 2.0F)
                    .texOffs(8, 11).addBox(-1.5F, 3.0F, -1.5F, 3.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(5.0F, -4.0F, 0.0F, -0.15F, 0.0F, -0.12F));
        // A 5-long handle pointing forward with a 3x2x1 blade across its tip.
        leftArm.addOrReplaceChild(
                "hoe",
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                    .texOffs(18, 34).addBox(-0.5F, -0.5F, -5.0F, 1.0F, 1.0F, 5.0F)
                    .texOffs(56, 19).addBox(-1.5F, -0.5F, -6.0F, 3.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 4.0F, -1.5F));
        // Builder hopper rides in back like a pack, with the trowel at its mouth.
        net.minecraft.client.model.geom.builders.PartDefinition hopper =
            body.addOrReplaceChild("hopper",
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                    .texOffs(0, 34).addBox(-3.0F, 1.0F, 0.0F, 6.0F, 4.0F, 3.0F)
                    .texOffs(34, 29).addBox(-2.0F, 0.0F, 0.5F, 4.0F, 1.0F, 2.0F),
                PartPose.offset(0.0F, -5.0F, 3.0F));
        // Rest tilt is zRot 0.35; WORKING swings around that same value.
        hopper.addOrReplaceChild(
                "trowel",
                net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                    .texOffs(44, 20).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 3.0F, 1.0F)
                    .texOffs(28, 20).addBox(-1.5F, -5.0F, -0.5F, 3.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(1.5F, 0.0F, 2.0F, 0.0F, 0.0F, 0.35F));
        // FARMER kit gear (hoe on the left arm, seed bag on the body).
        body.addOrReplaceChild(
            "seed_bag", net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                .texOffs(24, 29).addBox(1.0F, -3.0F, -4.5F, 3.0F, 3.0F, 2.0F)
                .texOffs(38, 20).addBox(1.5F, -4.0F, -4.0F, 2.0F, 1.0F, 1.0F),
            PartPose.ZERO);
        // The legs attach to the root, not the body, so body breathing and waddle leave them still
        // while root().y shifts move everything.
        root.addOrReplaceChild("right_leg",
            net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                .texOffs(0, 17).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 3.0F, 4.0F),
            PartPose.offset(-2.0F, 21.0F, 0.0F));
        root.addOrReplaceChild("left_leg",
            net.minecraft.client.model.geom.builders.CubeListBuilder.create()
                .mirror().texOffs(0, 17).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 3.0F, 4.0F),
            PartPose.offset(2.0F, 21.0F, 0.0F));
        // Texture is 64x64; every texOffs region above must fit within it.
        return net.minecraft.client.model.geom.builders.LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(MinerRenderer.State state) {
        // Runs first so the relative offsets below (+= and -=) build on the pose it leaves for
        // this frame.
        super.setupAnim(state);
        float age = state.ageInTicks;
        VisualState visual = state.visual;
        // THROTTLED slows the ambient and pose motion: at age 100, t is 35. Walking and face
        // selection keep the raw age.
        float t = visual == VisualState.THROTTLED ? age * 0.35f : age;
        boolean miner = state.kits.contains(BotLook.Kit.MINER);
        helmet.visible = miner;
        drill.visible = miner;
        hopper.visible = state.kits.contains(BotLook.Kit.BUILDER);
        hoe.visible = state.kits.contains(BotLook.Kit.FARMER);
        seedBag.visible = hoe.visible;
        // Smaller y is higher, so this lifts the antenna one unit to clear the helmet dome.
        if (miner) antenna.y -= 1f;  // raise the antenna above the helmet
        // 1 - cos ranges from 0 to 2, so the body sinks between 0 and 0.6 units over roughly 63
        // ticks of t.
        this.body.y += (1f - Mth.cos(t * 0.1f)) * 0.3f;     // ambient breathing
        // Serves as the default only; several pose cases assign antenna.zRot outright and replace
        // it.
        antenna.zRot = Mth.sin(t * 0.15f) * 0.15f;         // base antenna scan

        float walk = state.walk;
        // With walk at 0 the gait is skipped. Legs swing opposite each other over about 5.2 ticks,
        // and abs(sin) lifts the whole rig up to 0.8*walk twice per stride.
        if (walk > 0f) {                                   // rolling gait, scaled by speed
            float stride = Mth.cos(age * 1.2f);
            rightLeg.xRot = stride * 0.9f * walk;
            leftLeg.xRot = -stride * 0.9f * walk;
            // Applied as a delta, but pose cases that assign arm xRot (DIGGING, WORKING,
            // COMPILE_ERROR, EMERGENCY_STOP, OVERHEATED) overwrite it.
            rightArm.xRot -= stride * 0.5f * walk;         // counter-swing, on top of posing
            leftArm.xRot += stride * 0.5f * walk;
            root().y -= Math.abs(Mth.sin(age * 1.2f)) * 0.8f * walk;
            this.body.zRot = Mth.sin(age * 1.2f) * 0.06f * walk;  // waddle
        }

        // Runs after the ambient and walk motion, so whatever it assigns wins over those values.
        pose(visual, t);

        // Cheering needs IDLE, and IDLE's pose only turns the head, so the arm values below
        // replace the walk swing.
        boolean cheering = state.visual == VisualState.IDLE && BotLook.reacting(state.sinceCheer);
        if (cheering) {                                    // cheer: bounce + arm wave (wins over error motion)
            float since = state.sinceCheer;
            // Fades linearly: 1 at since=0, 0.5 halfway through REACTION_TICKS, 0 at the end.
            float fade = 1f - since / BotLook.REACTION_TICKS;
            // abs(sin(since*π/8)) repeats every 8 ticks, giving hops up to 3*fade units high.
            root().y -= Math.abs(Mth.sin(since * Mth.PI / 8f)) * 3f * fade;
            rightArm.xRot = 0f;
            leftArm.xRot = 0f;
            // Arms start raised sideways at 2.62 rad and settle back to the 0.12 resting tilt as
            // fade reaches 0.
            rightArm.zRot = 2.5f * fade + 0.12f;
            leftArm.zRot = -2.5f * fade - 0.12f;
            head.xRot = -0.2f * fade;
        } else if (ERRORS.contains(visual) && BotLook.reacting(state.sinceChange)) {
            float since = state.sinceChange;
            float fade = 1f - since / BotLook.REACTION_TICKS;
            // sin(since*2.4) gives a fast shake of about 2.6 ticks per cycle, with amplitude
            // falling from 0.35 to 0.
            this.body.yRot += Mth.sin(since * 2.4f) * 0.35f * fade;  // fading shake on error onset
        }

        BotLook.Face shown = BotLook.face(visual, age, cheering);
        // Every face part is touched, so a face shown last frame is hidden when the choice
        // changes.
        faces.forEach((face, part) -> part.visible = face == shown);
    }

    /**
     * Cases mostly assign with =; parts a case does not touch keep the ambient and walk values,
     * and body.y is offset with += to stay on top of the breathing.
     */
    private void pose(VisualState visual, float t) {
        switch (visual) {
            case IDLE -> {                                // looking around
                head.yRot = Mth.sin(t * 0.021f) * 0.4f;
            }
            case RUNNING, THROTTLED -> {                  // attentive micro-look (throttled: slow)
                head.zRot = Mth.sin(t * 0.07f) * 0.15f;
                antenna.zRot = Mth.sin(t * 0.3f) * 0.2f;
            }
            case COMPILING -> {                           // head tilted, antenna twitching
                head.zRot = 0.3f;
                head.xRot = -0.1f;
                antenna.zRot = Mth.sin(t * 0.9f) * 0.25f;
            }
            case DIGGING -> {                             // arm pumping, drill spinning
                rightArm.xRot = -1.25f + Mth.sin(t * 0.9f) * 0.35f;
                // Keeps arm plus drill at -0.15: for arm xRot -1.25 the drill gets 1.1.
                drill.xRot = -0.15f - rightArm.xRot;      // compensate so the drill keeps its angle
                // The modulo keeps the spin angle within one turn as t grows without bound.
                drillBit.zRot = (t * 1.3f) % (Mth.PI * 2f);
                leftArm.xRot = -0.4f;
                body.xRot = 0.1f;                         // lean in
                head.xRot = 0.15f;
            }
            case WORKING -> {                             // arms swinging in turn
                float swing = Mth.sin(t * 0.5f) * 0.45f;
                rightArm.xRot = -1.0f + swing;
                leftArm.xRot = -1.0f - swing;
                drill.xRot = -0.15f - rightArm.xRot;      // both props keep their angle
                // Holds arm plus hoe at 0.2, the same trick used for the drill.
                hoe.xRot = 0.2f - leftArm.xRot;
                // Swing spans ±0.45, so the trowel moves between about 0.17 and 0.53 rad.
                trowel.zRot = 0.35f + swing * 0.4f;       // trowel taps at the hopper
                head.xRot = 0.2f;
            }
            case COMPILE_ERROR -> {                       // droop + antenna wilt
                head.xRot = 0.3f;
                antenna.xRot = 0.8f;
                rightArm.xRot = 0f;
                leftArm.xRot = 0f;
                // Positive y is down, so the body slumps by 0.4.
                this.body.y += 0.4f;
            }
            case FAULTED -> {                             // limp, listing, dead antenna
                head.xRot = 0.15f;
                head.zRot = 0.35f;
                antenna.xRot = 1.0f;
                antenna.zRot = 0.4f;
                this.body.zRot = Mth.sin(t * 2.7f) * 0.05f;
            }
            case EMERGENCY_STOP -> {                      // arms thrown up in alarm, trembling
                float tremble = Mth.sin(t * 2.5f) * 0.05f;
                rightArm.xRot = -2.8f + tremble;
                leftArm.xRot = -2.8f - tremble;
                rightArm.zRot = 0.25f;
                leftArm.zRot = -0.25f;
                head.xRot = -0.15f;
            }
            case PAUSED -> {                              // asleep, bobbing in place
                head.xRot = 0.35f;
                antenna.xRot = 0.9f;
                // Sinks between 0.3 and 0.9 units in a slow bob.
                this.body.y += 0.6f + Mth.sin(t * 0.05f) * 0.3f;
            }
            case OVERHEATED -> {                          // shivering, heavy antenna sway
                head.xRot = 0.25f;
                antenna.zRot = Mth.sin(t * 1.9f) * 0.3f;
                // Small fast roll of ±0.03 rad, a shiver rather than the FAULTED list.
                this.body.zRot = Mth.sin(t * 3.3f) * 0.03f;
                rightArm.xRot = 0f;
                leftArm.xRot = 0f;
            }
        }
    }
}
