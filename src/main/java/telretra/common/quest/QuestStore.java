package telretra.common.quest;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.class_3222;

import org.jspecify.annotations.Nullable;

import telretra.common.persistence.PlayerSlots;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;

/**
 * Durable quest state, kept in the player's quest slot. A slot that could not be read is read-only;
 * every accepted write is passed on to the sync callback.
 *
 * <p>The process-wide instance is installed with {@link #install}.</p>
 */
public final class QuestStore {

    public static final String DATA_UNREADABLE_KEY = "ui.telretra.quest.data_unreadable";

    private final BiConsumer<class_3222, QuestState> sync;

    public QuestStore(BiConsumer<class_3222, QuestState> sync) {
        this.sync = sync;
    }

    public QuestState get(class_3222 player) {
        return PlayerSlots.QUESTS.get(player);
    }

    public boolean set(class_3222 player, QuestState state) {
        // A refused write, for example on a read-only slot, is not synced, so the client never
        // sees a state that was not stored.
        if (!PlayerSlots.QUESTS.set(player, state)) {
            return false;
        }
        sync.accept(player, state);
        return true;
    }

    public boolean unreadable(class_3222 player) {
        return PlayerSlots.QUESTS.readOnly(player);
    }

    /** syncs the state on join, and tells the player when it could not be read */
    public void joined(class_3222 player) {
        // The state is synced even when the slot is unreadable, so the client always gets whatever
        // get returns.
        sync.accept(player, get(player));
        if (unreadable(player)) {
            Compat.tell(player, Texts.translatable(DATA_UNREADABLE_KEY));
        }
    }

    private static @Nullable QuestStore global;

    public static QuestStore global() {
        // This fails fast if it is called before install.
        return Objects.requireNonNull(global, "no QuestStore installed");
    }

    /** swaps the process-wide store */
    @SuppressFBWarnings(value = "EI_EXPOSE_STATIC_REP2",
                        justification = "the seam that swaps the process-wide store; the store is the mutable state")
    public static void install(QuestStore newGlobal) {
        global = newGlobal;
    }
}
