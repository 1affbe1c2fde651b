package telretra.content.quest;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.model.Quest;
import telretra.content.objective.TargetResolver;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.content.world.Direction;
import telretra.content.world.EntityState;
import telretra.content.world.Region;
import telretra.content.world.WorldCommand;

/** Whether a free run did what a quest asks of it. */
public final class QuestCheck {

    private QuestCheck() {
    }

    /** The items of {@code after} beyond {@code before}, by id. */
    public static Map<ContentId, Integer> gained(Map<ContentId, Integer> before, Map<ContentId, Integer> after) {
        // The TreeMap keeps the result sorted by item id.
        Map<ContentId, Integer> gained = new TreeMap<>();
        after.forEach((item, count) -> {
            // Only growth counts: 3 dirt before and 5 after gives 2. Items spent or lost are left
            // out, as are items only in before.
            int more = count - before.getOrDefault(item, 0);
            if (more > 0) {
                gained.put(item, more);
            }
        });
        return gained;
    }

    /** The block {@code command} changes, or null when it changes none. */
    public static @Nullable BlockPos changedBy(WorldCommand command) {
        // Only these three commands change a block. Moves, turns, inventory transfers and speech
        // give null.
        return switch (command) {
            case WorldCommand.DigBlock dig -> dig.pos();
            case WorldCommand.PlaceBlock place -> place.pos();
            case WorldCommand.UseItem use -> use.pos();
            default -> null;
        };
    }

    /**
     * A quest's run goal: the automaton ends inside the area, has cleared at least the asked
     * number of its blocks and gained the asked items. A quest without a run never succeeds.
     *
     * @param blockAt the level's block at a level position
     * @param changed the level positions the run changed
     * @param gained the items gained during the run
     */
    public static Outcome check(Quest quest, TargetResolver targets, Frame frame,
                                Function<BlockPos, BlockState> blockAt, Set<BlockPos> changed, EntityState bot,
                                int inventorySize, Map<ContentId, Integer> gained) {
        Quest.Run run = quest.run();
        // The automaton must end inside the area, whatever else the run did.
        if (run == null || !frame.contains(bot.position())) {
            return new Outcome(false);
        }
        // A block counts as cleared when the run changed it, it lies in the area and it is now
        // air. A block placed and then dug out counts; a placed block does not.
        long cleared = changed.stream().filter(frame::contains).filter(pos -> blockAt.apply(pos).isAir()).count();
        // An empty gain map passes.
        boolean gains = run.gain().entrySet().stream()
                .allMatch(goal -> targets.count(goal.getKey(), gained) >= goal.getValue());
        // With 0 asked blocks, only the end position and the gains decide.
        return new Outcome(cleared >= run.changed() && gains);
    }

    /** The verdict of a check. */
    public record Outcome(boolean succeeded) {
    }

    /**
     * A quest area placed in the level: its local z runs the way the automaton faced at the
     * start, its local x to the automaton's right, with the start at the local origin.
     */
    public record Frame(Region area, BlockPos start, Direction facing) {

        public static Frame of(Region area, BlockPos start, Direction facing) {
            return new Frame(area, start, facing);
        }

        /** Whether the level position {@code pos} lies in the area. */
        public boolean contains(BlockPos pos) {
            // The right is the Direction constant after facing in declaration order, wrapping
            // after four.
            Direction right = Direction.values()[(facing.ordinal() + 1) % 4];
            int dx = pos.x() - start.x();
            int dz = pos.z() - start.z();
            // Local x is the offset projected on the right, local z the offset projected on
            // facing, and y the height above the start. The start itself maps to the local origin.
            return area.contains(new BlockPos(dx * right.dx() + dz * right.dz(), pos.y() - start.y(),
                    dx * facing.dx() + dz * facing.dz()));
        }
    }
}
