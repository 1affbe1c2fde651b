package telretra.compat.base;

import net.minecraft.class_1297;
import net.minecraft.class_3532;

/**
 * The real {@link Glider}: smooth interpolation of an entity toward a target pose.
 *
 * <p>{@link #moveTo} records a target pose plus a countdown of {@code length}
 * steps; {@link #interpolate} spends the countdown down, blending from the
 * entity's current transform toward the target by {@code 1 / stepsLeft} each step,
 * so after {@code length} steps the entity has converged on the target. The
 * position blend is a plain linear lerp; the two rotation axes use the
 * shortest-angle delta so a turn never spins the long way around.
 */
public final class Glide implements Glider {

    /**
     * The entity whose position and rotation are written on every interpolate step.
     */
    private final class_1297 entity;
    private int length;
    /**
     * Steps left in the current glide; zero or below means settled.
     */
    private int steps;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    /**
     * @param length how many ticks to spread each update over; clamped to
     *               at least 1 so we never divide by zero.
     */
    public Glide(class_1297 entity, int length) {
        this.entity = entity;
        // Clamped so 1 / steps in interpolate can never divide by zero; for example, a length of 0
        // or -3 becomes 1, which snaps in a single step.
        this.length = Math.max(1, length);
    }

    @Override
    public void setLength(int ticks) {
        // A new length only affects the next moveTo; a glide already running keeps its current
        // countdown.
        this.length = Math.max(1, ticks);
    }

    /**
     * Each call replaces the target and restarts the countdown, so frequent updates keep the
     * entity chasing the newest pose.
     */
    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        // Arm a fresh countdown; interpolate() will spend it down to zero.
        this.steps = length;
    }

    @Override
    public void interpolate() {
        if (steps <= 0) {
            return; // settled; hold the final pose until the next moveTo
        }

        // Blend factor for the steps remaining: on the last step it reaches 1, so
        // we land exactly on the target.
        double f = 1d / steps;

        // Position: plain linear lerp toward the target.
        entity.method_5814(
            class_3532.method_16436(f, entity.method_23317(), x),
            class_3532.method_16436(f, entity.method_23318(), y),
            class_3532.method_16436(f, entity.method_23321(), z)
        );

        // Rotation: shortest-angle delta mapped back to the current absolute value.
        float nowYaw = entity.method_36454();
        // Wrapping the delta to the range -180 to 180 means a yaw going from 170 to -170 turns 20
        // degrees, not 340.
        float nowPitch = entity.method_36455();
        entity.method_36456(nowYaw + (float) (class_3532.method_15393(yaw - nowYaw) * f));
        entity.method_36457(nowPitch + (float) (class_3532.method_15393(pitch - nowPitch) * f));

        // Counted down only after the move, so a fresh countdown of N gives exactly N blending
        // steps.
        steps--;
    }
}
