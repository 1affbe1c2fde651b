package telretra.compat.events;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.class_3222;

import org.jspecify.annotations.Nullable;

import telretra.common.persistence.Kept;
import telretra.common.persistence.PlayerSlot;

/** Fabric's per-player store: entity data attachments, persisted with the slot's codec and
 * copied on death.
 *
 * <p>Every slot is stored as a {@link Kept} entry. */
final class FabricSlots implements PlayerSlot.Factory {

    @Override
    public <T> PlayerSlot.Cell<T> create(PlayerSlot<T> slot) {
        // Creates one attachment type per slot, so each slot id must be distinct and this must run
        // once per slot.
        AttachmentType<Kept<T>> type = AttachmentRegistry.create(slot.id(),
                builder -> builder
                        .persistent(slot.codec())
                        .copyOnDeath()
                        .initializer(slot::initial));
        // Reads may return null when nothing is attached; writes replace the whole Kept entry.
        return new PlayerSlot.Cell<>() {
            @Override
            public @Nullable Kept<T> read(class_3222 player) {
                return player.getAttached(type);
            }

            @Override
            public void write(class_3222 player, Kept<T> value) {
                player.setAttached(type, value);
            }
        };
    }
}
