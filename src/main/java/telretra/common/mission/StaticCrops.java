package telretra.common.mission;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import telretra.common.automaton.LevelAutomata;
import telretra.content.quest.QuestCheck;
import telretra.content.runtime.TickReport;
import telretra.content.world.BlockPos;
import telretra.content.world.Region;

/**
 * Keeps a run's static crops in place: the held cells of the area are
 * catalogued, follow what the run's commands write to them, and are put back
 * when anything else changed them.
 */
final class StaticCrops {

    /** The held state of every catalogued cell, keyed by the position itself. */
    private final Map<class_2338, class_2680> expected = new LinkedHashMap<>();

    /** Catalogues the held cells of {@code area}, replacing the previous catalogue. */
    void capture(class_3218 level, Region area) {
        // A recapture drops every earlier entry, including states followed from writes.
        expected.clear();
        for (class_2338 pos : class_2338.method_10094(
                area.min().x(), area.min().y(), area.min().z(),
                area.max().x(), area.max().y(), area.max().z())) {
            class_2680 state = level.method_8320(pos);
            if (held(state)) {
                // Stored as an immutable copy, because the iterated position is one mutable object
                // reused for every cell.
                expected.put(pos.method_10062(), state);
            }
        }
    }

    /**
     * At the tick's end: the cells the commands successfully wrote this tick
     * inside {@code area} are catalogued as written, read from the automaton's
     * last report.
     */
    void recordWrites(class_3218 level, Region area) {
        // With no automaton or report for the level, nothing is recorded.
        List<TickReport.AppliedCommand> applied = LevelAutomata.existing(level)
                .flatMap(LevelAutomata::lastReport)
                .map(TickReport::commands)
                .orElse(List.of());
        for (TickReport.AppliedCommand command : applied) {
            // Failed commands, and commands that change no cell, are ignored.
            BlockPos written = command.succeeded() ? QuestCheck.changedBy(command.command()) : null;
            if (written == null || !area.contains(written)) {
                continue;
            }
            class_2338 pos = new class_2338(written.x(), written.y(), written.z());
            class_2680 state = level.method_8320(pos);
            if (held(state)) {
                // Written cells track the new state, so reconcile keeps the command's result
                // instead of reverting it.
                expected.put(pos, state);   // follow the written state
            } else {
                expected.remove(pos);       // the cell is no longer held
            }
        }
    }

    /**
     * Puts every catalogued cell that changed back to its expected state,
     * removing the item drops in it first.
     */
    void reconcile(class_3218 level) {
        expected.forEach((pos, state) -> {
            // Compares the full block state, so a crop's age changing also counts as a change and
            // is reverted.
            if (!level.method_8320(pos).equals(state)) {
                // Item entities in the cell are removed first, so breaking and restoring the cell
                // leaves no drop behind.
                level.method_18467(class_1542.class, new class_238(pos)).forEach(class_1297::method_31472);
                level.method_8652(pos, state, 18);
            }
        });
    }

    /** Whether a cell in this state is kept in place. */
    private static boolean held(class_2680 state) {
        // Held means a block of this crop class or the one extra block, in whatever state it is
        // in.
        return state.method_26204() instanceof class_2302
                || state.method_27852(class_2246.field_10362);
    }
}
