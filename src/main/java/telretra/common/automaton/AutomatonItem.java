package telretra.common.automaton;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraContent;
import telretra.common.arena.TelretraArena;
import telretra.common.persistence.Kept;
import telretra.common.playtest.PlaytestLog;
import telretra.common.quest.Quests;
import telretra.compat.base.TelretraItem;
import telretra.compat.data.DataIn;
import telretra.compat.stack.StackData;
import telretra.compat.text.Texts;
import telretra.compat.trigger.TelretraTrigger;
import telretra.compat.world.Compat;
import telretra.content.model.Quest;
import telretra.content.world.Direction;

/** A deployable miner automaton: right-click places one next to the clicked face, facing the
 * player. A stack that carries a stored bot redeploys that bot instead of a fresh one. */
public final class AutomatonItem extends TelretraItem {
    private static final String STORED_MISSING_KEY = "ui.telretra.bot.stored.missing";
    private static final String STORED_UNREADABLE_KEY = "ui.telretra.bot.stored.unreadable";
    private final class_1299<MinerEntity> type;

    public AutomatonItem(class_1299<MinerEntity> type, class_1792.class_1793 properties) {
        super(properties);
        this.type = type;
    }

    /** Deploys the automaton for the placing player; the stack is consumed unless in creative. */
    public class_1269 method_7884(class_1838 context) {
        // The client reports success without acting; the server does the work.
        if (context.method_8045().method_8608()) {
            return class_1269.field_5812;
        }
        // Deploying happens on the server, for a player, and never inside the arena.
        if (!(context.method_8045() instanceof class_3218 level)
                || !(context.method_8036() instanceof class_3222 player)
                || level.method_27983().equals(TelretraArena.key())) {
            return class_1269.field_5814;
        }
        // A stored bot deploys only when its record exists, can be read, and is of this item's type.
        MinerEntity miner = Compat.summonFromItem(type, level);
        // Checked before the stack is read, so a failed summon leaves the stack untouched.
        if (miner == null) {
            return class_1269.field_5814;
        }
        DataIn data = StackData.in(context.method_8041());
        Optional<String> marker = data.getString("telretra_stored");
        UUID stored = null;
        StoredAutomata store = null;
        if (marker.isPresent()) {
            // A marker that is not a UUID gives null and is reported as missing.
            stored = parse(marker.get());
            store = StoredAutomata.of(Objects.requireNonNull(level.method_8503()));
            var entry = stored == null ? Optional.<Kept<StoredAutomata.Stored>>empty() : store.get(stored);
            // Nothing has been consumed or changed yet on any of these early returns.
            if (stored == null || entry.isEmpty()) {
                Compat.tell(player, Texts.translatable(STORED_MISSING_KEY));
                return class_1269.field_5814;
            }
            var read = entry.get().value();
            if (read.isEmpty()) {
                // An unreadable record is reported separately from a missing one.
                Compat.tell(player, Texts.translatable(STORED_UNREADABLE_KEY));
                return class_1269.field_5814;
            }
            // A stored bot can only be redeployed by an item of the same model type.
            if (!read.get().data().model().type().equals(miner.data().model().type())) {
                Compat.tell(player, Texts.translatable(STORED_MISSING_KEY));
                return class_1269.field_5814;
            }
            // The entity takes the stored UUID so the redeployed bot keeps its identity.
            miner.method_5826(stored);
            miner.restore(read.get());
            miner.setInstalledKits(data.getByte("telretra_kits", (byte) 0));
        }
        // The block adjacent to the clicked face.
        class_2338 at = context.method_8037().method_10093(context.method_8038());
        // The opposite of the player's facing, so the miner faces the player.
        miner.placeAt(at, Direction.valueOf(context.method_8042().method_10153().name()));
        // Never deploy into a wall or onto another miner; the stored record is only removed once
        // the spawn succeeds.
        if (!level.method_17892(miner) || !level.method_18467(MinerEntity.class, miner.method_5829()).isEmpty()) {
            return class_1269.field_5814;
        }
        // Claim for the placing player before the entity is added to the level.
        miner.claim(player.method_5667());
        if (!level.method_8649(miner)) {
            return class_1269.field_5814;
        }
        // Removing the record only after the level accepts the entity means a failed spawn keeps
        // the stored bot.
        if (store != null && stored != null) {
            store.remove(stored);
        }
        TelretraTrigger.summoned(player, miner);
        // Creative players keep the stack.
        if (!player.method_31549().field_7477) {
            context.method_8041().method_7934(1);
        }
        PlaytestLog.global().sandbox(level.method_8510(), player.method_5667(),
                stored != null ? "automaton_redeployed" : "automaton_placed");
        // The quest event counts only the base miner type.
        if (type.equals(TelretraContent.MINER)) {
            Quests.event(player, Quest.Event.PLACE_MINER);
        }
        return class_1269.field_5812;
    }

    private static @Nullable UUID parse(String marker) {
        try {
            return UUID.fromString(marker);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
