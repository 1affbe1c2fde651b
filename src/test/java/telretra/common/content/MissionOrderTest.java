/*
 * Orders the built-in pack's missions and walks one player's progress through a failed run, two
 * hints and a win. It checks attempts, kept stars, hint offers, which missions become available
 * and which codex page opens on the first unlock. The second test checks that a fault key chooses
 * a codex page only when the catalogue message for it links one.
 */
package telretra.common.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import telretra.content.ContentId;
import telretra.content.model.ContentReference;
import telretra.content.model.Mission;
import telretra.content.objective.MissionReport;
import telretra.content.objective.RunStatistics;
import telretra.content.pack.ContentPack;
import telretra.content.pack.ContentPackTest;
import telretra.content.progression.CodexAutoOpen;
import telretra.content.progression.HintPolicy;
import telretra.content.progression.PlayerProgress;
import telretra.content.progression.ProgressionService;
import telretra.i18n.MessageKey;
import telretra.i18n.Messages;
import telretra.i18n.TelretraLocale;

class MissionOrderTest {

    /**
     * Every report carries one star, fast, whose condition held, plus fixed statistics. Only the
     * success flag differs, so any change in stars or progress comes from that flag.
     */
    private static MissionReport report(Mission mission, boolean succeeded) {
        return new MissionReport(mission.id(), List.of(), List.of(new MissionReport.StarOutcome("fast", true)),
                new RunStatistics(700, 0, 50, 0, 9, Set.of(), List.of(), List.of()), succeeded, List.of());
    }

    @Test
    void winningAMissionUnlocksTheNextOneAndItsCodexPage() throws Exception {
        ContentPack pack = ContentPack.load(ContentPackTest.builtin()).pack();
        MissionOrder order = MissionOrder.of(pack.missions().values());
        Mission first = order.missions().getFirst();
        Mission digIn = pack.missions().get(new ContentId("telretra", "dig_in"));
        // The order ends with exam_sum, while the first mission is whatever the order puts first.
        assertEquals(new ContentId("telretra", "exam_sum"), order.missions().getLast().id());

        PlayerProgress start = PlayerProgress.empty();
        assertTrue(order.available(start, first), "a mission nothing unlocks is open from the start");
        assertFalse(order.available(start, digIn));

        // A failed run still counts as an attempt.
        PlayerProgress failed = ProgressionService.apply(start, first, report(first, false));
        assertEquals(1, failed.of(first.id()).attempts());
        assertEquals(Set.of(), failed.of(first.id()).stars(), "a failed run keeps no star whose condition held");
        assertFalse(failed.completed(first.id()));
        // After a failure, hints are offered for the first mission.
        assertTrue(HintPolicy.offers(failed.of(first.id()), first.hints().size()));
        // Two hints are used in turn. With none left, the next call below returns empty, which
        // matches a mission with two hints.
        PlayerProgress hinted = ProgressionService.hintUsed(ProgressionService.hintUsed(failed, first.id()), first.id());
        assertEquals(OptionalInt.empty(), HintPolicy.next(hinted.of(first.id()), first.hints().size()));

        PlayerProgress won = ProgressionService.apply(hinted, first, report(first, true));
        assertTrue(won.completed(first.id()));
        assertEquals(Set.of("fast"), won.of(first.id()).stars());
        assertTrue(order.available(won, digIn));
        // The unlocks are the difference between the progress before and after the win. They must
        // equal exactly what the first mission lists.
        List<ContentReference> unlocked = ProgressionService.firstUnlocks(hinted, won);
        assertEquals(first.unlocks(), unlocked);
        // On success, the first unlock's codex page is chosen, here loops. The renderer just
        // returns the key text.
        assertEquals(Optional.of(new ContentId("telretra", "loops")),
                CodexAutoOpen.entryFor(unlocked, true, null, key -> key.value()));
        // Winning an already-won mission again yields no first unlocks.
        assertEquals(List.of(), ProgressionService.firstUnlocks(won, ProgressionService.apply(won, first, report(first, true))));
    }

    @Test
    void aFaultedRunPointsToTheCodexPageItsCatalogueLinks() throws Exception {
        Messages messages = Messages.of(ContentPack.load(ContentPackTest.builtin()).pack().catalogues(),
                TelretraLocale.EN_US);
        // Falls back to the key's own text when the catalogue has no message for it.
        Function<MessageKey, String> render = key -> messages.format(key).orElse(key.value());
        // div_zero's message leads to the faults page. bounds leads to none, and a run with no
        // fault opens nothing.
        assertEquals(Optional.of(new ContentId("telretra", "faults")),
                CodexAutoOpen.entryFor(List.of(), false, "fault.div_zero", render));
        assertEquals(Optional.empty(), CodexAutoOpen.entryFor(List.of(), false, "fault.bounds", render));
        assertEquals(Optional.empty(), CodexAutoOpen.entryFor(List.of(), false, null, render));
    }
}
