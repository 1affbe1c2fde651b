package telretra.compat.base;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1657;

import telretra.compat.data.DataIn;
import telretra.compat.data.DataOut;

/**
 * Behavior hooks for a {@link TelretraEntity}.
 *
 * <p>Implement this interface when you define an entity, then override only the
 * hooks you need; every method has a default.
 *
 * <p>Entities get an {@link #interacted(class_1657, class_1268)} hook for
 * right-clicks, a {@link #saveData(DataOut)} / {@link #loadData(DataIn)} pair for
 * your typed data, and a {@link SyncedData} registrar for fields that sync to the
 * client.
 */
public interface EntityHooks {

    /**
     * Called to declare this entity's client-synced fields. Override to register
     * them with {@link SyncedData#define}. This runs from the entity's super
     * constructor, so the hook must not read state a subclass sets later.
     */
    default void defineData(SyncedData data) {}

    /**
     * Called to persist instance state into {@code out}.
     */
    default void saveData(DataOut out) {}

    /**
     * Called to restore instance state from {@code in}, reading in the same order
     * as {@link #saveData(DataOut)}.
     */
    default void loadData(DataIn in) {}

    /**
     * Called when this entity is hurt. The returned value is used as the result of
     * the hurt call.
     */
    default boolean damaged(class_1282 source, float amount) {
        // Returning false reports the hit as not taken, and vanilla's hurt logic never runs,
        // because the shell returns this value directly.
        return false;
    }

    /**
     * Called when a player interacts with this entity (for example a right-click).
     * Return anything other than {@code PASS} to claim it.
     */
    default class_1269 interacted(class_1657 player, class_1268 hand) {
        // PASS lets the shell fall back to vanilla's interaction.
        return class_1269.field_5811;
    }
}
