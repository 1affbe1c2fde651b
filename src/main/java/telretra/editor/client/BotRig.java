/*
 * Builds the miner bot's baked model layer and, once that layer is baked, binds its parts by name
 * to a BotPose that does the actual posing. createLayer defines the part tree, and the constructor
 * walks the same tree by the same names. The string names and the BotLook.Face parts must
 * therefore match in both places. parts and pose only delegate to the BotPose built in the
 * constructor.
 */
package telretra.editor.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

/**
 * Binds the baked bot model parts by name to a {@link BotPose}.
 */
public final class BotRig {
	/**
	 * Owns the name-to-part map; every posing call goes through it.
	 */
	private final BotPose pose;

	/**
	 * Each lookup goes through the part's real parent. The legs hang from root, not body; the face
	 * plates, antenna and helmet hang from head; drill_bit hangs from drill; and the hoe and
	 * trowel hang from their arm or hopper.
	 */
	public BotRig(class_630 root) {
		class_630 body = root.method_32086("body");
		class_630 head = body.method_32086("head");
		class_630 rightArm = body.method_32086("right_arm");
		class_630 leftArm = body.method_32086("left_arm");
		class_630 drill = rightArm.method_32086("drill");
		class_630 hopper = body.method_32086("hopper");

		Map<String, class_630> named = new HashMap<>();
		named.put("root", root);
		named.put("body", body);
		named.put("head", head);
		named.put("antenna", head.method_32086("antenna"));
		named.put("helmet", head.method_32086("helmet"));
		named.put("right_arm", rightArm);
		named.put("left_arm", leftArm);
		named.put("drill", drill);
		named.put("drill_bit", drill.method_32086("drill_bit"));
		named.put("hoe", leftArm.method_32086("hoe"));
		named.put("hopper", hopper);
		named.put("trowel", hopper.method_32086("trowel"));
		named.put("seed_bag", body.method_32086("seed_bag"));
		named.put("right_leg", root.method_32086("right_leg"));
		named.put("left_leg", root.method_32086("left_leg"));
		// Iterates the same Face values as createLayer, so every plate added to the head is
		// registered under its part name.
		for (BotLook.Face face : BotLook.Face.values()) {
			named.put(face.part(), head.method_32086(face.part()));
		}
		// BotPose receives the whole map, including root and the intermediate parts.
		this.pose = new BotPose(named);
	}

	/** Builds the baked model layer on a 64x64 texture. */
	public static class_5607 createLayer(FacePlane plane) {
		class_5609 mesh = new class_5609();
		class_5610 root = mesh.method_32111();

		// Body pivot sits at y 21 with its box from y -5 to 0, so the body rises five units above
		// the pivot.
		class_5610 body = root.method_32117("body",
				class_5606.method_32108().method_32101(0, 0).method_32097(-4.0F, -5.0F, -3.0F, 8.0F, 5.0F, 6.0F),
				class_5603.method_32090(0.0F, 21.0F, 0.0F));

		// Head pivot at body y -5 puts it on top of the body. The two 1x2x2 side boxes sit at x -6
		// and x 5, with method_32096 applied before the second one.
		class_5610 head = body.method_32117("head",
				class_5606.method_32108().method_32101(28, 0).method_32097(-5.0F, -7.0F, -4.0F, 10.0F, 7.0F, 8.0F)
						.method_32101(22, 17).method_32097(-6.0F, -5.0F, -1.0F, 1.0F, 2.0F, 2.0F).method_32096()
						.method_32097(5.0F, -5.0F, -1.0F, 1.0F, 2.0F, 2.0F),
				class_5603.method_32090(0.0F, -5.0F, 0.0F));
		// Antenna pivot at head y -7 is the top face of the 7-tall head box.
		head.method_32117("antenna",
				class_5606.method_32108().method_32101(20, 11).method_32097(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F)
						.method_32101(14, 17).method_32097(-1.0F, -5.0F, -1.0F, 2.0F, 2.0F, 2.0F),
				class_5603.method_32090(0.0F, -7.0F, 0.0F));
		head.method_32117("helmet",
				class_5606.method_32108().method_32101(0, 41).method_32097(-5.5F, -7.5F, -5.5F, 11.0F, 1.0F, 10.0F)
						.method_32101(0, 52).method_32097(-4.5F, -10.0F, -4.0F, 9.0F, 3.0F, 8.0F).method_32101(48, 19)
						.method_32097(-1.5F, -9.5F, -5.0F, 3.0F, 2.0F, 1.0F),
				class_5603.field_27701);
		// The FacePlane supplies each plate's cubes; the zero pose keeps plates in head space.
		for (BotLook.Face face : BotLook.Face.values()) {
			head.method_32117(face.part(), plane.add(class_5606.method_32108(), face), class_5603.field_27701);
		}

		// Arm pivots sit at x -5 and x 5, y -4. The z rotation is 0.12 on the right and -0.12 on
		// the left, so the two arms tilt symmetrically.
		class_5610 rightArm = body.method_32117("right_arm",
				class_5606.method_32108().method_32101(0, 11).method_32097(-1.0F, -1.0F, -1.0F, 2.0F, 4.0F, 2.0F)
						.method_32101(8, 11).method_32097(-1.5F, 3.0F, -1.5F, 3.0F, 2.0F, 3.0F),
				class_5603.method_32091(-5.0F, -4.0F, 0.0F, -0.15F, 0.0F, 0.12F));
		// Drill and hoe both attach at arm y 4, z -1.5, the lower end of the arm boxes.
		class_5610 drill = rightArm.method_32117("drill",
				class_5606.method_32108().method_32101(28, 15).method_32097(-2.0F, -2.0F, -1.0F, 4.0F, 4.0F, 1.0F),
				class_5603.method_32090(0.0F, 4.0F, -1.5F));
		// Three boxes shrink from 3 to 2 to 1 units wide while stepping forward in z from -2 to
		// -6, forming a tapered bit.
		drill.method_32117("drill_bit",
				class_5606.method_32108().method_32101(38, 15).method_32097(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 2.0F)
						.method_32101(48, 15).method_32097(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 2.0F).method_32101(56, 15)
						.method_32097(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 2.0F),
				class_5603.method_32090(0.0F, 0.0F, -1.0F));

		// Same texture offsets and sizes as the right arm, with method_32096 applied first.
		class_5610 leftArm = body.method_32117("left_arm",
				class_5606.method_32108().method_32096().method_32101(0, 11)
						.method_32097(-1.0F, -1.0F, -1.0F, 2.0F, 4.0F, 2.0F).method_32101(8, 11)
						.method_32097(-1.5F, 3.0F, -1.5F, 3.0F, 2.0F, 3.0F),
				class_5603.method_32091(5.0F, -4.0F, 0.0F, -0.15F, 0.0F, -0.12F));
		leftArm.method_32117("hoe",
				class_5606.method_32108().method_32101(18, 34).method_32097(-0.5F, -0.5F, -5.0F, 1.0F, 1.0F, 5.0F)
						.method_32101(56, 19).method_32097(-1.5F, -0.5F, -6.0F, 3.0F, 2.0F, 1.0F),
				class_5603.method_32090(0.0F, 4.0F, -1.5F));

		// Hopper pivot at body y -5, z 3 is the top rear edge of the body.
		class_5610 hopper = body.method_32117("hopper",
				class_5606.method_32108().method_32101(0, 34).method_32097(-3.0F, 1.0F, 0.0F, 6.0F, 4.0F, 3.0F)
						.method_32101(34, 29).method_32097(-2.0F, 0.0F, 0.5F, 4.0F, 1.0F, 2.0F),
				class_5603.method_32090(0.0F, -5.0F, 3.0F));
		hopper.method_32117("trowel",
				class_5606.method_32108().method_32101(44, 20).method_32097(-0.5F, -2.0F, -0.5F, 1.0F, 3.0F, 1.0F)
						.method_32101(28, 20).method_32097(-1.5F, -5.0F, -0.5F, 3.0F, 3.0F, 1.0F),
				class_5603.method_32091(1.5F, 0.0F, 2.0F, 0.0F, 0.0F, 0.35F));

		body.method_32117("seed_bag",
				class_5606.method_32108().method_32101(24, 29).method_32097(1.0F, -3.0F, -4.5F, 3.0F, 3.0F, 2.0F)
						.method_32101(38, 20).method_32097(1.5F, -4.0F, -4.0F, 2.0F, 1.0F, 1.0F),
				class_5603.field_27701);

		// Legs pivot at y 21 like the body; their boxes run three units down from there.
		root.method_32117("right_leg",
				class_5606.method_32108().method_32101(0, 17).method_32097(-1.5F, 0.0F, -2.0F, 3.0F, 3.0F, 4.0F),
				class_5603.method_32090(-2.0F, 21.0F, 0.0F));
		root.method_32117("left_leg",
				class_5606.method_32108().method_32096().method_32101(0, 17)
						.method_32097(-1.5F, 0.0F, -2.0F, 3.0F, 3.0F, 4.0F),
				class_5603.method_32090(2.0F, 21.0F, 0.0F));

		// Texture size must be 64x64 to match the offsets used above, which reach u 56.
		return class_5607.method_32110(mesh, 64, 64);
	}

	/**
	 * Package-private view of the bound parts, straight from BotPose.
	 */
	List<class_630> parts() {
		return pose.parts();
	}

	/** Poses the rig for {@code look}. */
	public void pose(BotLook look) {
		pose.pose(look);
	}

	/** Adds the cubes of one face plate to the builder. */
	@FunctionalInterface
	public interface FacePlane {
		/**
		 * Receives a fresh builder per face and returns the builder that createLayer registers for
		 * that face.
		 */
		class_5606 add(class_5606 builder, BotLook.Face face);
	}
}
