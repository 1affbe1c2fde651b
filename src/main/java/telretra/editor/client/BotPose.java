/*
 * Drives the bot's procedural animation by rewriting the transforms of named model parts each
 * frame. The constructor resolves every part by name and snapshots its transform as the rest pose.
 * pose(BotLook) first restores that snapshot, then layers breathing, walking gait, a per-state
 * pose, and a cheer or error shake, and finally shows one face part. Later layers assign fields
 * that earlier ones set, so the order of these steps decides which movement wins.
 */
package telretra.editor.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_3532;
import net.minecraft.class_630;

import telretra.common.automaton.VisualState;

/**
 * The procedural animation over the bot's named model parts: breathing,
 * walking, a pose per visual state, cheering and the shown face.
 */
public final class BotPose {

	/**
	 * Keys into the map given to the constructor; a missing key makes construction fail with a
	 * NullPointerException carrying that key.
	 */
	static final String ROOT = "root";
	static final String BODY = "body";
	static final String HEAD = "head";
	static final String ANTENNA = "antenna";
	static final String HELMET = "helmet";
	static final String RIGHT_ARM = "right_arm";
	static final String LEFT_ARM = "left_arm";
	static final String DRILL = "drill";
	static final String DRILL_BIT = "drill_bit";
	static final String HOE = "hoe";
	static final String HOPPER = "hopper";
	static final String TROWEL = "trowel";
	static final String SEED_BAG = "seed_bag";
	static final String RIGHT_LEG = "right_leg";
	static final String LEFT_LEG = "left_leg";

	private static final float PI = (float) Math.PI;
	private static final float TWO_PI = PI * 2;
	/**
	 * States that get a short body shake right after they begin, unless the bot is cheering.
	 */
	private static final Set<VisualState> ERRORS = EnumSet.of(
			VisualState.COMPILE_ERROR,
			VisualState.FAULTED,
			VisualState.OVERHEATED,
			VisualState.EMERGENCY_STOP
	);

	private final class_630 root, body, head, antenna, helmet, rightArm, leftArm,
			drill, drillBit, hoe, hopper, trowel, seedBag, rightLeg, leftLeg;

	/**
	 * Snapshot of the six transform fields that of reads and load writes back; visibility is not
	 * among them.
	 */
	private record Rest(float x, float y, float z, float xRot, float yRot, float zRot) {
		static Rest of(class_630 part) {
			return new Rest(part.field_3657, part.field_3656, part.field_3655,
					part.field_3654, part.field_3675, part.field_3674);
		}

		void load(class_630 part) {
			part.field_3657 = x;
			part.field_3656 = y;
			part.field_3655 = z;
			part.field_3654 = xRot;
			part.field_3675 = yRot;
			part.field_3674 = zRot;
		}
	}

	private final Map<BotLook.Face, class_630> faces = new EnumMap<>(BotLook.Face.class);
	private final List<class_630> parts;
	private final List<Rest> rest;

	public BotPose(Map<String, class_630> named) {
		this.root = part(named, ROOT);
		this.body = part(named, BODY);
		this.head = part(named, HEAD);
		this.antenna = part(named, ANTENNA);
		this.helmet = part(named, HELMET);
		this.rightArm = part(named, RIGHT_ARM);
		this.leftArm = part(named, LEFT_ARM);
		this.drill = part(named, DRILL);
		this.drillBit = part(named, DRILL_BIT);
		this.hoe = part(named, HOE);
		this.hopper = part(named, HOPPER);
		this.trowel = part(named, TROWEL);
		this.seedBag = part(named, SEED_BAG);
		this.rightLeg = part(named, RIGHT_LEG);
		this.leftLeg = part(named, LEFT_LEG);
		for (BotLook.Face face : BotLook.Face.values()) {
			faces.put(face, part(named, face.part()));
		}

		// reset pairs parts and rest by index, so both lists must keep the same order; face parts
		// follow the fixed parts in enum order.
		List<class_630> all = new ArrayList<>(List.of(root, body, head, antenna, helmet, rightArm, leftArm,
				drill, drillBit, hoe, hopper, trowel, seedBag, rightLeg, leftLeg));
		all.addAll(faces.values());
		this.parts = List.copyOf(all);
		// Whatever transforms the parts hold at construction become the rest pose.
		this.rest = parts.stream().map(Rest::of).toList();
	}

	private static class_630 part(Map<String, class_630> named, String name) {
		return Objects.requireNonNull(named.get(name), name);
	}

	List<class_630> parts() {
		return parts;
	}

	private void reset() {
		for (int i = 0; i < parts.size(); i++) {
			rest.get(i).load(parts.get(i));
		}
	}

	public void pose(BotLook look) {
		// Restoring rest first keeps the += and -= steps below from piling up frame after frame.
		reset();

		// For a throttled bot aged 100 ticks, t is 35; the gait, cheer and shake use age or their
		// own timers, so only breathing and the state pose slow down.
		float age = look.age;
		VisualState visual = look.visual;
		// Throttled bots animate at a slower pace.
		float t = visual == VisualState.THROTTLED ? age * 0.35f : age;

		boolean miner = look.kits.contains(BotLook.Kit.MINER);
		// Kit visibility is assigned on every call because reset does not restore visibility.
		helmet.field_3665 = miner;
		drill.field_3665 = miner;
		hopper.field_3665 = look.kits.contains(BotLook.Kit.BUILDER);
		hoe.field_3665 = look.kits.contains(BotLook.Kit.FARMER);
		seedBag.field_3665 = hoe.field_3665;
		// With the helmet on, the antenna sits one unit higher.
		if (miner) {
			antenna.field_3656 -= 1;
		}

		// Breathing.
		body.field_3656 += (1 - class_3532.method_15362(t * 0.1f)) * 0.3f;
		antenna.field_3674 = class_3532.method_15374(t * 0.15f) * 0.15f;

		// Walking gait, scaled by how much the bot is walking.
		float walk = look.walk;
		// With stride 1 at age 0 and walk 0.5, the right leg gets 0.45, the left -0.45, and the
		// arms shift by 0.25 in opposite directions; the bob takes the sine's absolute value, so
		// it dips twice per stride cycle.
		if (walk > 0) {
			float stride = class_3532.method_15362(age * 1.2f);
			rightLeg.field_3654 = stride * 0.9f * walk;
			leftLeg.field_3654 = -stride * 0.9f * walk;
			rightArm.field_3654 -= stride * 0.5f * walk;
			leftArm.field_3654 += stride * 0.5f * walk;
			root.field_3656 -= Math.abs(class_3532.method_15374(age * 1.2f)) * 0.8f * walk;
			body.field_3674 = class_3532.method_15374(age * 1.2f) * 0.06f * walk;
		}

		// Pose for the current visual state.
		pose(visual, t);

		// Cheering overrides the state pose; otherwise an error state gets a
		// short shake right after it begins.
		boolean cheering = look.cheering();
		// Runs after the state pose so its arm and head values win; halfway through REACTION_TICKS
		// fade is 0.5 and the right arm's z rotation is 0.12 + 1.25 = 1.37.
		if (cheering) {
			float since = look.sinceCheer;
			float fade = 1 - since / BotLook.REACTION_TICKS;
			root.field_3656 -= Math.abs(class_3532.method_15374(since * PI / 8f)) * 3 * fade;
			rightArm.field_3654 = 0;
			leftArm.field_3654 = 0;
			rightArm.field_3674 = 0.12f + 2.5f * fade;
			leftArm.field_3674 = -0.12f - 2.5f * fade;
			head.field_3654 = -0.2f * fade;
		} else if (ERRORS.contains(visual) && BotLook.reacting(look.sinceChange)) {
			float since = look.sinceChange;
			body.field_3675 += class_3532.method_15374(since * 2.4f) * 0.35f * (1 - since / BotLook.REACTION_TICKS);
		}

		BotLook.Face shown = BotLook.face(visual, age, cheering);
		// Every face part is in the map, so all are hidden except the one equal to shown.
		faces.forEach((face, part) -> part.field_3665 = face == shown);
	}

	/**
	 * Most fields are assigned rather than added to, so states that set arm rotations replace the
	 * walking arm swing; states not listed fall to default and leave the earlier layers as they
	 * are.
	 */
	private void pose(VisualState visual, float t) {
		switch (visual) {
			case IDLE -> {
				head.field_3675 = class_3532.method_15374(t * 0.021f) * 0.4f;
			}
			case RUNNING, THROTTLED -> {
				head.field_3674 = class_3532.method_15374(t * 0.07f) * 0.15f;
				antenna.field_3674 = class_3532.method_15374(t * 0.3f) * 0.2f;
			}
			case COMPILING -> {
				head.field_3674 = 0.3f;
				head.field_3654 = -0.1f;
				antenna.field_3674 = class_3532.method_15374(t * 0.9f) * 0.25f;
			}
			case DIGGING -> {
				rightArm.field_3654 = -1.25f + class_3532.method_15374(t * 0.9f) * 0.35f;
				// Counter-rotates the drill against the arm, so the two rotations sum to -0.15
				// however the arm swings.
				drill.field_3654 = -0.15f - rightArm.field_3654;
				// The modulo keeps the spin angle within one turn while t is not negative.
				drillBit.field_3674 = (t * 1.3f) % TWO_PI;
				leftArm.field_3654 = -0.4f;
				body.field_3654 = 0.1f;
				head.field_3654 = 0.15f;
			}
			case WORKING -> {
				float swing = class_3532.method_15374(t * 0.5f) * 0.45f;
				// The arms swing in opposite directions about -1, and the hoe and trowel follow
				// the same swing.
				rightArm.field_3654 = -1 + swing;
				leftArm.field_3654 = -1 - swing;
				drill.field_3654 = -0.15f - rightArm.field_3654;
				hoe.field_3654 = 0.2f - leftArm.field_3654;
				trowel.field_3674 = 0.35f + swing * 0.4f;
				head.field_3654 = 0.2f;
			}
			case COMPILE_ERROR -> {
				head.field_3654 = 0.3f;
				antenna.field_3654 = 0.8f;
				rightArm.field_3654 = 0;
				leftArm.field_3654 = 0;
				body.field_3656 += 0.4f;
			}
			case FAULTED -> {
				head.field_3654 = 0.15f;
				head.field_3674 = 0.35f;
				antenna.field_3654 = 1.0f;
				antenna.field_3674 = 0.4f;
				body.field_3674 = class_3532.method_15374(t * 2.7f) * 0.05f;
			}
			case EMERGENCY_STOP -> {
				float tremble = class_3532.method_15374(t * 2.5f) * 0.05f;
				rightArm.field_3654 = -2.8f + tremble;
				leftArm.field_3654 = -2.8f - tremble;
				rightArm.field_3674 = 0.25f;
				leftArm.field_3674 = -0.25f;
				head.field_3654 = -0.15f;
			}
			case PAUSED -> {
				head.field_3654 = 0.35f;
				antenna.field_3654 = 0.9f;
				// Adds on top of breathing, so the paused body shifts further with a slow drift.
				body.field_3656 += 0.6f + class_3532.method_15374(t * 0.05f) * 0.3f;
			}
			case OVERHEATED -> {
				head.field_3654 = 0.25f;
				antenna.field_3674 = class_3532.method_15374(t * 1.9f) * 0.3f;
				body.field_3674 = class_3532.method_15374(t * 3.3f) * 0.03f;
				rightArm.field_3654 = 0;
				leftArm.field_3654 = 0;
			}
			default -> { }
		}
	}

}
