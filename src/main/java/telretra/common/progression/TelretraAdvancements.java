package telretra.common.progression;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;

import telretra.common.TelretraMod;
import telretra.common.automaton.ItemAliases;
import telretra.common.content.BuiltinContent;
import telretra.common.quest.QuestStore;
import telretra.common.quest.Quests;
import telretra.compat.registry.Registrar;
import telretra.compat.registry.StatFormat;
import telretra.compat.trigger.TelretraTrigger;
import telretra.content.ContentId;
import telretra.content.model.Mission;
import telretra.content.model.Quest;
import telretra.content.model.Snippet;
import telretra.content.progression.PlayerProgress;
import telretra.content.runtime.Automaton;
import telretra.content.world.WorldCommand;

/**
 * Advancements, told in numbers.
 *
 * <p>Every advancement event goes through one channel, one {@link TelretraTrigger} criterion. Counts live
 * in the five Telretra statistics, which belong to the player; the matching event fires with the new
 * total.</p>
 */
public final class TelretraAdvancements {

    /** Everything an advancement can ask about, one channel. */
    public static final List<String> EVENTS = List.of(
            "compiled", "compile_error", "program_started", "one_liner", "program_finished",
            "ran_ticks", "fault", "overheated",
            "bot_said_hello", "bot_emote", "bot_dug", "bot_placed",
            "bot_planted", "bot_harvested", "bot_stored", "modules",
            "upgrade_installed", "code_transferred",
            "quest_done", "quests_all",
            "missions_won", "mission_first_try", "mission_all_stars",
            "scroll_learned", "library_full");

    /** The suffixed events; their family must be one of these. */
    public static final List<String> PREFIXES =
            List.of("bot_dug:", "bot_placed:", "fault:", "halted_with:", "module_installed:",
                    "upgrade_installed:", "quest_done:", "mission_won:");

    public static final class_2960 PROGRAMS_STARTED = Registrar.stat("programs_started", StatFormat.PLAIN);
    public static final class_2960 AUTOMATON_RUN_TIME = Registrar.stat("automaton_run_time", StatFormat.TIME);
    public static final class_2960 AUTOMATON_BLOCKS_DUG = Registrar.stat("automaton_blocks_dug", StatFormat.PLAIN);
    public static final class_2960 AUTOMATON_BLOCKS_PLACED = Registrar.stat("automaton_blocks_placed", StatFormat.PLAIN);
    public static final class_2960 AUTOMATON_CROPS_HARVESTED =
            Registrar.stat("automaton_crops_harvested", StatFormat.PLAIN);

    /** Every statistic this mod owns. */
    public static final List<class_2960> STATS =
            List.of(PROGRAMS_STARTED, AUTOMATON_RUN_TIME, AUTOMATON_BLOCKS_DUG,
                    AUTOMATON_BLOCKS_PLACED, AUTOMATON_CROPS_HARVESTED);

    private TelretraAdvancements() {
    }

    /** registers the one criterion */
    public static void register() {
        TelretraTrigger.register("event");
    }

    // ---------------------------------------------------------------------------------------------
    // The one channel.

    /** Fires one event for the player; a failing trigger is logged, not thrown. */
    public static void fire(class_3222 player, String event, int value) {
        // The player's network handler, field_13987, is null before the connection is set up or
        // after it is gone, and there is no client to send advancement progress to, so the event
        // is dropped.
        if (player.field_13987 == null) {
            return; // no connection
        }
        try {
            // Any runtime failure inside the trigger is caught here, so that a broken advancement
            // condition cannot abort the game action that reported the event.
            TelretraTrigger.fire(player, event, value);
        } catch (RuntimeException e) {
            TelretraMod.LOGGER.warn("Advancement event {} of {} failed", event, player.method_5667(), e);
        }
    }

    /** One count, and the event with the new total */
    public static void count(class_3222 player, class_2960 stat, String event) {
        int total = award(player, stat, 1);
        if (total > 0) {
            fire(player, event, total);
        }
    }

    /** A count, returning where it stands; 0 when it could not be counted */
    public static int award(class_3222 player, class_2960 stat, int amount) {
        // Without a connection nothing is counted, and the 0 that comes back tells count not to
        // fire, so a count is never raised without its event.
        if (player.field_13987 == null) {
            return 0; // no connection
        }
        try {
            player.method_7339(stat, amount);
            // This reads the total back after adding to it, so the event carries the new value.
            // For example, a stored 4 plus 1 returns 5, and "bot_dug" fires with 5.
            return player.method_14248().method_15025(class_3468.field_15419.method_14956(stat));
        } catch (RuntimeException e) {
            TelretraMod.LOGGER.warn("Statistic {} of {} failed", stat, player.method_5667(), e);
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The seams.

    /** A run begins: the count, and a main of one non-blank line is a one-liner */
    public static void started(class_3222 owner, String main) {
        count(owner, PROGRAMS_STARTED, "program_started");
        // Blank lines are ignored. So "\n  go()\n\n" counts as one line and fires "one_liner",
        // while an empty main counts as zero lines and does not.
        if (main.lines().filter(line -> !line.isBlank()).count() == 1) {
            fire(owner, "one_liner", 1);
        }
    }

    /** Every command the automaton applied to the world */
    public static void applied(class_3222 owner, WorldCommand command) {
        if (command instanceof WorldCommand.DigBlock dig) {
            count(owner, AUTOMATON_BLOCKS_DUG, "bot_dug");
            // An empty drop still counts the dig, but it fires no suffixed "bot_dug:" event.
            if (!dig.drop().isEmpty()) {
                fire(owner, "bot_dug:" + ItemAliases.level(dig.drop().item()), 1);
            }
        } else if (command instanceof WorldCommand.PlaceBlock place) {
            count(owner, AUTOMATON_BLOCKS_PLACED, "bot_placed");
            fire(owner, "bot_placed:" + place.item().item(), 1);
        } else if (command instanceof WorldCommand.UseItem use) {
            // A use with an empty hand counts as a harvest and increments the statistic. A use
            // holding an item counts as planting, which fires the event but has no statistic.
            if (use.item().isEmpty()) {
                count(owner, AUTOMATON_CROPS_HARVESTED, "bot_harvested");
            } else {
                fire(owner, "bot_planted", 1);
            }
        } else if (command instanceof WorldCommand.StoreItem) {
            fire(owner, "bot_stored", 1);
        } else if (command instanceof WorldCommand.Emote) {
            fire(owner, "bot_emote", 1);
        } else if (command instanceof WorldCommand.Say say) {
            String text = say.text().toLowerCase(Locale.ROOT);
            // The text is lowercased with Locale.ROOT first, so "HELLO" and "Bonjour!" both match
            // here whatever the server's default locale is.
            if (text.contains("hello") || text.contains("bonjour")) {
                fire(owner, "bot_said_hello", 1);
            }
        }
    }

    /** A run ends: one event for how it ended */
    public static void ended(class_3222 owner, Automaton automaton) {
        switch (automaton.state()) {
            case HALTED -> {
                fire(owner, "program_finished", 1);
                // The exit code is added to the event name, so each distinct exit code is its own
                // event under the "halted_with:" family.
                fire(owner, "halted_with:" + automaton.exitCode(), 1);
            }
            case FAULTED -> {
                fire(owner, "fault", 1);
                automaton.faultCode().ifPresent(code -> fire(owner, "fault:" + code, 1));
            }
            case OVERHEATED -> fire(owner, "overheated", 1);
            // Any other state fires nothing.
            default -> { }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Sync — missions, quests and the library.

    /** Fires the events of every completed mission, and the number of missions won */
    public static void missions(class_3222 player, PlayerProgress progress, Function<ContentId, Optional<Mission>> byId) {
        int won = 0;
        for (Map.Entry<ContentId, PlayerProgress.MissionRecord> entry : progress.missions().entrySet()) {
            // Only completed missions are counted or fired. Records of missions that were
            // attempted but not finished are skipped.
            if (!progress.completed(entry.getKey())) {
                continue;
            }
            won++;
            PlayerProgress.MissionRecord record = entry.getValue();
            fire(player, "mission_won:" + entry.getKey(), 1);
            // An attempts count of 0 on a completed mission is treated as a first-try win.
            if (record.attempts() == 0) {
                fire(player, "mission_first_try", 1);
            }
            List<Mission.Star> stars = byId.apply(entry.getKey()).map(Mission::stars).orElse(List.of());
            // A mission that defines no stars, or that is not found by id, never fires
            // "mission_all_stars", because allMatch on an empty list would otherwise be true.
            if (!stars.isEmpty() && stars.stream().allMatch(s -> record.stars().contains(s.id()))) {
                fire(player, "mission_all_stars", 1);
            }
        }
        if (won > 0) {
            fire(player, "missions_won", won);
        }
    }

    /** The done quests, each by id, and whether every quest is done */
    public static void quests(class_3222 player, Set<String> done, List<Quest> all) {
        if (done.isEmpty()) {
            return;
        }
        // This fires with the size of the whole done set, not with 1, so replaying it on join or
        // after each completion gives the current total.
        fire(player, "quest_done", done.size());
        done.forEach(id -> fire(player, "quest_done:" + id, 1));
        // With no quests at all, "quests_all" is not fired, for the same empty-allMatch reason as
        // the mission stars.
        if (!all.isEmpty() && all.stream().allMatch(quest -> done.contains(quest.id().toString()))) {
            fire(player, "quests_all", 1);
        }
    }

    /** The learned scrolls, and whether every non-starter snippet of the builtin pack is learned */
    public static void library(class_3222 player, List<String> learned) {
        if (learned.isEmpty()) {
            return;
        }
        fire(player, "scroll_learned", learned.size());
        Set<String> known = Set.copyOf(learned);
        // With no builtin pack loaded, "library_full" never fires. Starter snippets are left out,
        // so they are not needed for a full library.
        boolean full = BuiltinContent.pack()
                .map(pack -> pack.snippets().values().stream()
                        .filter(snippet -> snippet.rarity() != Snippet.Rarity.STARTER)
                        .allMatch(snippet -> known.contains(snippet.id().toString())))
                .orElse(false);
        if (full) {
            fire(player, "library_full", 1);
        }
    }

    /** On join, replays every event the saved state and statistics already earn */
    public static void joined(class_3222 player, List<String> learned, Function<ContentId, Optional<Mission>> byId) {
        // This replays everything from saved state, because a client that joins has none of the
        // earlier fire calls. Triggers must tolerate the same event being fired again with the
        // same value.
        quests(player, QuestStore.global().get(player).done(), Quests.all());
        missions(player, ProgressStore.global().get(player), byId);
        library(player, learned);
        rejoined(player, PROGRAMS_STARTED, "program_started");
        rejoined(player, AUTOMATON_BLOCKS_DUG, "bot_dug");
        rejoined(player, AUTOMATON_BLOCKS_PLACED, "bot_placed");
        rejoined(player, AUTOMATON_CROPS_HARVESTED, "bot_harvested");
    }

    private static void rejoined(class_3222 player, class_2960 stat, String event) {
        // This only reads the statistic, unlike award, so replaying on join does not add to any
        // count.
        int total = player.method_14248().method_15025(class_3468.field_15419.method_14956(stat));
        if (total > 0) {
            fire(player, event, total);
        }
    }
}
