/*
 * Runs quest logic against the built-in pack. The first test builds the quest list tree for a new
 * player and then for one who has finished four quests, checking which quest is tracked, which
 * quests become available, and which install events a quest waits for. The second test sets up a
 * frame for the dig_run quest, facing east, and calls QuestCheck.check once with inputs that meet
 * every condition. It then breaks one input at a time: the items gained, the blocks cleared, and
 * where the bot ends up.
 */
package telretra.content.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import telretra.content.ContentId;
import telretra.content.model.Quest;
import telretra.content.objective.TargetResolver;
import telretra.content.pack.ContentPack;
import telretra.content.pack.ContentPackTest;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.content.world.Direction;
import telretra.content.world.EntityState;
import telretra.editor.quest.QuestListModel;
import telretra.i18n.MessageKey;

class QuestCheckTest {

    private static ContentId id(String path) {
        return new ContentId("telretra", path);
    }

    @Test
    void theQuestMapOpensQuestsInChainAndTracksTheNextOne() throws Exception {
        List<Quest> all = ContentPack.load(ContentPackTest.builtin()).pack().quests().values().stream().toList();
        // With an empty completion set, only the first quest in the chain can be tracked.
        // MessageKey::value stands in for translation, so titles stay as raw keys.
        List<QuestListModel.Node> fresh = QuestListModel.tree(all, Set.of(), MessageKey::value);
        assertEquals(id("place_miner"), QuestListModel.tracked(fresh, null, false).id());
        // Completed quests are given as "namespace:path" strings, not as ContentIds.
        Set<String> done = Set.of("telretra:place_miner", "telretra:copy_code", "telretra:learn_code",
                "telretra:read_codex");
        List<QuestListModel.Node> later = QuestListModel.tree(all, done, MessageKey::value);
        // After these four quests, exactly two quests are AVAILABLE, and they appear in tree
        // order.
        assertEquals(List.of(id("install_module"), id("dig_run")), later.stream()
                .filter(node -> node.state() == QuestListModel.State.AVAILABLE).map(QuestListModel.Node::id).toList());
        Quest install = all.stream().filter(q -> q.id().equals(id("install_module"))).findFirst().orElseThrow();
        // waitsFor matches both the event and the item id, so installing a different module does
        // not count.
        assertTrue(install.waitsFor(Quest.Event.INSTALL, id("builder_module")));
        assertFalse(install.waitsFor(Quest.Event.INSTALL, id("cpu_t2")));
    }

    @Test
    void aFreeRunMustStayInItsAreaClearBlocksAndGainItems() throws Exception {
        ContentPack pack = ContentPack.load(ContentPackTest.builtin()).pack();
        Quest dig = pack.quests().get(id("dig_run"));
        TargetResolver targets = TargetResolver.fromPack(pack.targets());
        // Facing east from (10, 64, 10): the area runs along +x.
        QuestCheck.Frame frame = QuestCheck.Frame.of(dig.run().arena(), new BlockPos(10, 64, 10), Direction.EAST);
        Set<BlockPos> changed = Set.of(new BlockPos(11, 64, 10), new BlockPos(12, 64, 10), new BlockPos(13, 64, 10));
        Function<BlockPos, BlockState> air = pos -> BlockState.AIR;
        EntityState bot = new EntityState(1, id("miner"), new BlockPos(13, 64, 10), Direction.EAST);
        // gained is the after-count minus the before-count for each item: stone 5 - 2 = 3.
        Map<ContentId, Integer> gained = QuestCheck.gained(Map.of(new ContentId("minecraft", "stone"), 2),
                Map.of(new ContentId("minecraft", "stone"), 5));
        assertEquals(Map.of(new ContentId("minecraft", "stone"), 3), gained);

        // All conditions hold here. The three calls that follow each break one condition: nothing
        // gained, only one of the three blocks cleared, and the bot ending at (10, 64, 14) facing
        // south, away from the +x strip.
        assertTrue(QuestCheck.check(dig, targets, frame, air, changed, bot, 16, gained).succeeded());
        assertFalse(QuestCheck.check(dig, targets, frame, air, changed, bot, 16, Map.of()).succeeded());
        assertFalse(QuestCheck.check(dig, targets, frame, air, Set.of(new BlockPos(11, 64, 10)), bot, 16, gained)
                .succeeded());
        EntityState strayed = new EntityState(1, id("miner"), new BlockPos(10, 64, 14), Direction.SOUTH);
        assertFalse(QuestCheck.check(dig, targets, frame, air, changed, strayed, 16, gained).succeeded());
    }
}
