package telretra.common.persistence;

import com.mojang.serialization.Codec;

import java.util.List;

import telretra.common.TelretraMod;
import telretra.common.quest.QuestState;
import telretra.content.progression.PlayerProgress;

/** Every per-player slot Telretra keeps, and the one place their backend is bound. */
public final class PlayerSlots {

    public static final PlayerSlot<PlayerProgress> PROGRESS = PlayerSlot.declare(TelretraMod.id("progress"),
            PlayerProgressCodec.CODEC, PlayerProgress.empty());

    public static final PlayerSlot<QuestState> QUESTS = PlayerSlot.declare(TelretraMod.id("quests"),
            QuestStateCodec.CODEC, QuestState.empty());

    /// The ids of the learned snippets. The list is the whole value, so it is versioned: a record
    /// a build cannot read is kept raw rather than read as an empty library.
    public static final PlayerSlot<List<String>> CODE_LIBRARY = PlayerSlot.declare(TelretraMod.id("code_library"),
            Versioned.of(1, List.of(), Codec.STRING.listOf().optionalFieldOf("learned", List.<String>of())).codec(),
            List.of());

    private PlayerSlots() {
    }

    /// Binds every slot to the backend; runs once, before any slot is read.
    public static void install(PlayerSlot.Factory factory) {
        for (PlayerSlot<?> slot : List.of(PROGRESS, QUESTS, CODE_LIBRARY)) {
            slot.bind(factory);
        }
    }
}
