package telretra.fabric.progression;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.level.ServerPlayer;

import telretra.common.TelretraMod;
import telretra.common.net.ServerNet;
import telretra.common.persistence.Kept;
import telretra.common.persistence.PlayerProgressCodec;
import telretra.common.progression.ProgressStore;
import telretra.content.progression.PlayerProgress;

/**
 * Fabric progression: the per-player progress lives in an attachment.
 */
public final class FabricProgress implements ProgressStore {
    /**
     * The per-player progress — wrapped in {@link Kept} so data this
     * build cannot read is kept raw rather than lost. Kept data is
     * read-only here: {@link #set} refuses to overwrite it.
     */
    public static final AttachmentType<Kept<PlayerProgress>> PROGRESS =
        AttachmentRegistry.create(TelretraMod.id("progress"), b -> b
            .persistent(Kept.codec(PlayerProgressCodec.CODEC,
                reason -> TelretraMod.LOGGER.warn("Player progress kept raw, read-only until a build that reads it: {}", reason)))
            .copyOnDeath()
            .initializer(() -> Kept.of(PlayerProgress.empty())));

    @Override
    public PlayerProgress get(ServerPlayer player) {
        Kept<PlayerProgress> kept = player.getAttached(PROGRESS);
        // A raw kept record reads as empty progress here, as does a missing attachment.
        return kept != null ? kept.value().orElse(PlayerProgress.empty()) : PlayerProgress.empty();
    }

    @Override
    public boolean has(ServerPlayer player) {
        // True only when an attachment is present, not merely when progress is non-empty.
        return player.hasAttached(PROGRESS);
    }

    @Override
    public void set(ServerPlayer player, PlayerProgress progress) {
        // A record kept raw is read-only: refuse the write instead of
        // burying the kept payload under this build's output.
        if (player.getAttached(PROGRESS) instanceof Kept.Raw<PlayerProgress> raw) {
            TelretraMod.LOGGER.warn(
                "Progress of {} was written by a newer build and is read-only here ({}); not recorded",
                player.getGameProfile().name(), raw.reason());
            return;
        }
        // Storing before sending means the client never sees progress the server did not keep.
        player.setAttached(PROGRESS, Kept.of(progress));
        // Send the new progress to the player's client.
        ServerNet.sendProgress(player, progress);
    }
}
