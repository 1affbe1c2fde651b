package telretra.compat.base;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2596;
import net.minecraft.class_2604;
import net.minecraft.class_2940;

import telretra.compat.data.Data;
import telretra.compat.world.Reach;

/**
 * The entity shell. Extend this and implement {@link EntityHooks} to define an entity.
 *
 * <p>The class overrides the vanilla data definition, persistence pair, damage and
 * interaction methods as {@code final} and dispatches them to the matching
 * {@link EntityHooks} method.
 *
 * <p>{@link #defineData} defines vanilla tracked-data fields against the entity's
 * data tracker, because client sync needs that machinery; {@link Data} is used
 * for saving per-entity data.
 *
 * <h2>Smooth movement</h2>
 *
 * <p>Position updates from the server are routed into a {@link Glide}, so a mover
 * can slide smoothly instead of snapping; drive it through {@link #glider()}.
 */
@SuppressWarnings("this-escape") // defineData runs from the super constructor below
public abstract class TelretraEntity extends class_1297 implements EntityHooks {

    /** The smooth-motion glider this entity's position updates ride on. */
    private final Glide glide;

    /**
     * The glider is created after super returns, so it is still null while defineData runs from
     * the super constructor.
     */
    protected TelretraEntity(class_1299<?> type, class_1937 level, int glideLength) {
        super(type, level);
        this.glide = new Glide(this, glideLength);
    }

    /**
     * The smooth-motion interpolator of this entity; call {@link Glider#interpolate}
     * on it each tick.
     */
    protected final Glider glider() {
        return this.glide;
    }

    /**
     * Whether a player is close enough to act on this entity, checked through
     * {@link Reach#entity} against the entity's bounding box; a removed entity
     * reaches nothing.
     *
     * @param player the player asking.
     * @param reach  the buffer passed on to {@link Reach#entity}.
     * @return whether the player reaches the entity.
     */
    public final boolean reaches(class_1657 player, double reach) {
        // The removed check comes first, so a removed entity never reaches the distance test.
        return !this.method_31481() && Reach.entity(player, this.method_5829(), reach);
    }

    /**
     * Snap this entity to exactly the given transform, bypassing the {@link Glide}
     * interpolation.
     *
     * @param x     target x.
     * @param y     target y.
     * @param z     target z.
     * @param yRot  target yaw (degrees).
     * @param xRot  target pitch (degrees).
     */
    public final void snapTo(double x, double y, double z, float yRot, float xRot) {
        // Sets the transform at once and retargets any running glide to the same pose, so a later
        // interpolate call keeps the entity where it was snapped.
        this.method_5808(x, y, z, yRot, xRot);
        this.glide.moveTo(x, y, z, yRot, xRot);
    }

    // region Data sync, persistence, damage, interaction

    /** Register this entity's synced fields, backed by the native data tracker. */
    protected final void method_5693() {
        // A new adapter is made on each call; it only forwards define calls to this entity's
        // tracker.
        this.defineData(new SyncedData() {
            @Override
            public <T> void define(class_2940<T> accessor, T initial) {
                // This is reached during the super constructor, so it uses the tracker field
                // directly rather than any subclass state.
                TelretraEntity.this.field_6011.method_12784(accessor, initial);
            }
        });
    }

    /** Restore instance state, reading {@code tag} through the data layer. */
    protected final void method_5749(class_2487 tag) {
        // Reads in the same order that saveData writes.
        this.loadData(Data.in(tag));
    }

    /** Persist instance state, writing into {@code tag} through the data layer. */
    protected final void method_5652(class_2487 tag) {
        this.saveData(Data.out(tag));
    }

    /** Take damage: the result is whatever {@link #damaged} returns. */
    public final boolean method_5643(class_1282 source, float amount) {
        // Vanilla's hurt handling is skipped entirely; the hook must deal with invulnerability and
        // death itself.
        return this.damaged(source, amount);
    }

    /**
     * Handle an interaction. If {@link #interacted} claims it (anything but
     * {@code PASS}) that result is returned; otherwise defer to vanilla
     * so the default behavior still runs.
     */
    @Override
    public final class_1269 method_5688(class_1657 player, class_1268 hand) {
        class_1269 result = this.interacted(player, hand);
        // Compared with equals here, but the block and item shells use identity on the same
        // constant.
        return result.equals(class_1269.field_5811) ? super.method_5688(player, hand) : result;
    }

    // endregion

    // region Smooth movement

    /**
     * Schedule a smooth move toward the given transform through the {@link Glide}
     * instead of snapping; {@code steps} and {@code teleport} are ignored.
     */
    public final void method_5759(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // Every server position update goes through the glide, so the entity moves only when
        // interpolate is called each tick.
        this.glide.moveTo(x, y, z, yRot, xRot);
    }

    // endregion

    // region Client spawn

    /** The spawn packet a client needs to render this entity. */
    public final class_2604 getAddEntityPacket() {
        // A new packet is built from the entity's current state on every call.
        return new class_2604(this);
    }

    // endregion

    // region Access helpers

    /** This entity's unique id. */
    public final UUID uuid() {
        return this.method_5667();
    }

    /** This entity's level-local id. */
    public final int entityId() {
        return this.method_5628();
    }

    /** The block position of this entity. */
    public final class_2338 blockPos() {
        return this.method_24515();
    }

    /** The spawn packet, as the type the networking layer expects. */
    public class_2596 method_18002() {
        // Raw return type, so the spawn packet satisfies the vanilla signature.
        return this.getAddEntityPacket();
    }

    // endregion
}
