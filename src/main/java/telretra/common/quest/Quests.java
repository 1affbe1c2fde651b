package telretra.common.quest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;
import telretra.common.automaton.LevelAutomata;
import telretra.common.automaton.LevelWorldAccess;
import telretra.common.automaton.MinerEntity;
import telretra.common.content.BuiltinContent;
import telretra.common.i18n.ComponentMessages;
import telretra.common.playtest.PlaytestLog;
import telretra.common.progression.TelretraAdvancements;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.compat.world.Levels;
import telretra.content.ContentId;
import telretra.content.model.ContentReference;
import telretra.content.model.Quest;
import telretra.content.objective.TargetResolver;
import telretra.content.pack.ContentPack;
import telretra.content.quest.QuestCheck;
import telretra.content.world.EntityState;
import telretra.content.world.Inventory;

/**
 * Quests as platform behaviour: events and ended free runs complete the available quests that wait
 * for them, and a completion speaks — reward stacks, a chime, and the quests it unlocked.
 */
public final class Quests {

    /** the completion line: the quest title and its reward stacks */
    public static final String COMPLETED_KEY = "ui.telretra.quest.completed";
    /** one reward stack: item and count */
    public static final String STACK_KEY = "ui.telretra.quest.stack";
    /** a run changed something but completed no quest; lists the quests still waiting */
    public static final String NOT_YET_KEY = "ui.telretra.quest.not_yet";
    /** the quests that became available on this completion */
    public static final String UNLOCKED_KEY = "ui.telretra.quest.unlocked";

    /** codex reads of one player closer together than this many ticks count once */
    public static final int CODEX_READ_TICKS = 10;

    private static final Map<UUID, Long> CODEX_READS = new HashMap<>();

    private Quests() {
    }

    /** every quest of the builtin pack, by order and then id */
    public static List<Quest> all() {
        return BuiltinContent.pack()
                .map(pack -> pack.quests().values().stream()
                        .sorted(Comparator.comparingInt(Quest::order)
                                .thenComparing(Quest::id))
                        .toList())
                .orElse(List.of());
    }

    /** an event without a subject */
    public static void event(class_3222 player, Quest.Event name) {
        event(player, name, null);
    }

    /** Completes every available quest that waits for this event and subject. */
    public static void event(class_3222 player, Quest.Event name, @Nullable ContentId subject) {
        // No connection: nothing to complete.
        if (player.field_13987 == null) {
            return;
        }
        // The available list is computed once, before the loop. A quest that a completion in this
        // loop unlocks does not complete from the same event.
        for (Quest quest : Quest.available(all(), QuestStore.global().get(player).done())) {
            if (quest.waitsFor(name, subject)) {
                complete(player, quest);
            }
        }
    }

    /**
     * A free run has ended: checks the miner's state, its inventory gains and the blocks the run
     * changed against every available quest with a run objective for this miner.
     */
    public static void runEnded(MinerEntity miner, MinerEntity.FreeRun run) {
        if (!(Levels.of(miner) instanceof class_3218 level)) {
            return;
        }
        // The owner is looked up among players online on this server. An offline owner gives null,
        // and the run is ignored.
        class_3222 player = miner.owner().map(level.method_8503().method_3760()::method_14602).orElse(null);
        if (player == null || !player.method_5805()) {
            return; // the owner is not online, or not alive
        }
        QuestStore store = QuestStore.global();
        if (store.unreadable(player)) {
            return; // read-only state
        }
        Optional<ContentPack> pack = BuiltinContent.pack();
        List<Quest> candidates = Quest.available(all(), store.get(player).done()).stream()
                .filter(candidate -> {
                    Quest.Run goal = candidate.run();
                    return goal != null && runs(miner, goal.model());
                })
                .toList();
        // The pack is checked only after filtering, but both conditions lead to the same silent
        // return.
        if (candidates.isEmpty() || pack.isEmpty()) {
            return; // no available quest waits on a run of this miner, or no pack
        }
        LevelWorldAccess world = new LevelWorldAccess(level);
        Optional<EntityState> bot = world.entity(miner.entityId());
        Optional<Inventory> end = world.inventoryOf(miner.entityId());
        if (bot.isEmpty() || end.isEmpty()) {
            return;
        }

        // Gains are measured against the inventory recorded at the start of the run, so items the
        // miner already held do not count.
        Map<ContentId, Integer> gained = QuestCheck.gained(run.items(), end.get().counts());
        TargetResolver targets = TargetResolver.fromPack(pack.get().targets());
        boolean anyCompleted = false;

        for (Quest quest : candidates) {
            Quest.Run goal = Objects.requireNonNull(quest.run());
            var outcome = QuestCheck.check(quest, targets,
                    QuestCheck.Frame.of(goal.arena(), run.start(), run.facing()),
                    world::blockAt, run.changed(), bot.get(), end.get().size(), gained);
            if (outcome.succeeded()) {
                complete(player, quest);
                anyCompleted = true;
            }
        }

        // A run that changed something but completed nothing says which quests are still waiting.
        if (!anyCompleted && (!run.changed().isEmpty() || !gained.isEmpty()
                || !bot.get().position().equals(run.start()))) {
            Compat.tell(player, Texts.translatable(NOT_YET_KEY, titles(player, candidates)));
        }
    }

    private static boolean runs(MinerEntity miner, ContentId kit) {
        return miner.kits().contains(kit);
    }

    /**
     * A codex entry was read. Reads of one player within {@link #CODEX_READ_TICKS} collapse into one;
     * only known codex entries count.
     */
    public static void codexRead(class_3222 player, String entry) {
        long now = Objects.requireNonNull(Levels.of(player).method_8503()).method_3780();
        Long last = CODEX_READS.get(player.method_5667());
        // Ticks come from the server. For example, a read at tick 100 and another at 109 count
        // once, but a read at 110 counts again.
        if (last != null && now - last < CODEX_READ_TICKS) {
            return;
        }
        // The time is recorded before parsing, so even invalid entries start the window.
        CODEX_READS.put(player.method_5667(), now);
        ContentId id;
        try {
            id = ContentId.parse(entry);
        } catch (IllegalArgumentException e) {
            return; // not a content id, not an event
        }
        if (BuiltinContent.pack().map(pack -> pack.codexEntries().containsKey(id)).orElse(false)) {
            event(player, Quest.Event.READ_CODEX);
        }
    }

    /** drops the player's codex read time */
    public static void forget(UUID player) {
        // Without this call on disconnect, the map would keep one entry for each player who has
        // ever read the codex.
        CODEX_READS.remove(player);
    }

    /**
     * Completes one quest and narrates it: the reward in whole stacks, the completion line, the
     * unlocked quests, a chime, the playtest log and the advancements.
     */
    private static void complete(class_3222 player, Quest quest) {
        QuestStore store = QuestStore.global();
        QuestState state = store.get(player);
        String id = quest.id().toString();
        List<Quest> quests = all();
        // This snapshot is taken before the write, so the quests it unlocked can be found by
        // comparing against it afterwards.
        List<Quest> before = Quest.available(quests, state.done());
        // Rewards are given only after a successful store, so a read-only slot or a quest that is
        // already done grants nothing.
        if (state.done(id)
                || !store.set(player, state.with(id, quest.codex().stream()
                        .map(ContentReference::toString).toList()))) {
            return; // already done, or read-only state
        }
        List<class_2561> stacks = new ArrayList<>();
        quest.reward().forEach((itemId, count) -> {
            Optional<class_1792> item = class_2378.field_11142
                    .method_17966(new class_2960(itemId.namespace(), itemId.path()));
            if (item.isEmpty()) {
                // An unknown reward item is skipped; the quest stays completed.
                TelretraMod.LOGGER.warn("Quest {}: unknown reward item {}, skipped", quest.id(), itemId);
                return;
            }
            // Rewards are split into stacks no bigger than the item's maximum. For example, 100 of
            // an item that stacks to 64 is given as 64 and then 36.
            for (int left = count; left > 0;) {
                int stackSize = Math.min(left, item.get().method_7854().method_7914());
                player.method_31548().method_7398(new class_1799(item.get(), stackSize));
                left -= stackSize;
            }
            // The message shows the full count, not the stack split.
            stacks.add(Texts.translatable(STACK_KEY, item.get().method_7864(new class_1799(item.get())), count));
        });
        Compat.tell(player, Texts.translatable(COMPLETED_KEY,
                title(player, quest), class_2564.method_37112(stacks, class_2564.field_33538)));
        List<Quest> unlocked = Quest.available(quests, store.get(player).done()).stream()
                .filter(next -> !before.contains(next))
                .toList();
        if (!unlocked.isEmpty()) {
            Compat.tell(player, Texts.translatable(UNLOCKED_KEY, titles(player, unlocked)));
        }
        Levels.of(player).method_8396(null, player.method_24515(), class_3417.field_14709,
                class_3419.field_15248, 0.75F, 1.0F);
        PlaytestLog.global().questCompleted(LevelAutomata.tickOf(Levels.of(player)),
                player.method_5667(), quest.id());
        TelretraAdvancements.quests(player, store.get(player).done(), quests);
    }

    private static class_2561 title(class_3222 player, Quest quest) {
        return ComponentMessages.forPlayer(player).literal(quest.title(), Map.of());
    }

    private static class_2561 titles(class_3222 player, List<Quest> quests) {
        return class_2564.method_37112(quests.stream()
                .map(quest -> title(player, quest)).toList(), class_2564.field_33538);
    }
}
