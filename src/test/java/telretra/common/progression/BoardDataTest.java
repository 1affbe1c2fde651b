package telretra.common.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import telretra.common.content.MissionOrder;
import telretra.content.ContentId;
import telretra.content.model.ContentReference;
import telretra.content.model.SkillTreeNode;
import telretra.content.pack.ContentPack;
import telretra.content.pack.ContentPackTest;
import telretra.content.progression.PlayerProgress;
import telretra.editor.codex.CodexIndexModel;
import telretra.editor.progress.SkillTreeModel;
import telretra.i18n.MessageKey;

/** The mission board, the codex index and the skill tree, as the built-in pack and a player's progress make them. */
class BoardDataTest {

    /**
     * Message keys render as their own key strings, so lockedBy is compared against a key such as
     * mission.telretra.first_steps.title and not against translated text.
     */
    private static final Function<MessageKey, String> KEYS = MessageKey::value;

    @Test
    void aNewPlayerSeesTheFirstLessonOpenAndTheRestLocked() throws Exception {
        ContentPack pack = ContentPack.load(ContentPackTest.builtin()).pack();
        MissionOrder order = MissionOrder.of(pack.missions().values());
        // With empty progress, only the first mission in the order is available and next names it;
        // the two after it are locked.
        BoardData board = BoardData.of(order, PlayerProgress.empty(), KEYS);
        assertEquals(List.of(BoardData.State.AVAILABLE, BoardData.State.LOCKED, BoardData.State.LOCKED),
                board.rows().stream().map(BoardData.Row::state).toList());
        assertEquals("telretra:first_steps", board.next());
        // Only the third mission is flagged as an examination.
        assertEquals(List.of(false, false, true), board.rows().stream().map(BoardData.Row::examination).toList());

        // The predicate accepts only the string codex:telretra:variables. The rows come out as
        // variables, faults, loops, about, and loops, the third row, is locked by the first_steps
        // mission's title key.
        List<CodexIndexModel.Row> codex = CodexIndexModel.of(pack.codexEntries().values(), pack.missions().values(),
                "codex:telretra:variables"::equals, KEYS);
        assertEquals(List.of("telretra:variables", "telretra:faults", "telretra:loops", "telretra:about"),
                codex.stream().map(row -> row.id().toString()).toList());
        assertEquals("mission.telretra.first_steps.title", codex.get(2).lockedBy());

        // A player with only the variables skill: that node is unlocked, loops in the same
        // LANGUAGE tree becomes available, and cargo in ROBOTICS stays locked.
        PlayerProgress progress = PlayerProgress.of("novice",
                Set.of(ContentReference.skill(new ContentId("telretra", "variables"))), Map.of());
        SkillTreeModel tree = SkillTreeModel.of(pack.skillNodes().values(),
                ProgressSyncData.of(order, progress, true, true), KEYS);
        assertEquals(SkillTreeModel.Status.UNLOCKED, tree.node(SkillTreeNode.Tree.LANGUAGE,
                new ContentId("telretra", "variables")).orElseThrow().status());
        assertEquals(SkillTreeModel.Status.AVAILABLE, tree.node(SkillTreeNode.Tree.LANGUAGE,
                new ContentId("telretra", "loops")).orElseThrow().status());
        assertEquals(SkillTreeModel.Status.LOCKED, tree.node(SkillTreeNode.Tree.ROBOTICS,
                new ContentId("telretra", "cargo")).orElseThrow().status());
    }
}
