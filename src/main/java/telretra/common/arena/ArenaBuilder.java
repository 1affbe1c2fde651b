package telretra.common.arena;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;

import telretra.common.TelretraContent;
import telretra.common.TelretraMod;
import telretra.common.automaton.LevelWorldAccess;
import telretra.common.automaton.MinerEntity;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.content.ContentId;
import telretra.content.model.Arena;
import telretra.content.model.Mission;
import telretra.content.world.BlockPos;
import telretra.content.world.Region;

/**
 * Turns an {@link Arena} model into blocks and entities in a level.
 *
 * <p>Arena positions are local; callers hand in the level-space origin the
 * arena is built at.
 *
 * <p>Building is unconditional and full: the whole footprint is cleared and
 * the template placed again.
 */
public final class ArenaBuilder {

    /** Block update flags used while rebuilding. */
    private static final int BUILD_FLAGS = 18;

    /** Translation key for the notice a reset sends its owner. */
    public static final String RESET_KEY = "ui.telretra.arena.reset";

    /** Spawn key for the terminal's post; see {@link #terminalPosition}. */
    private static final String START_SPAWN = "start";

    /** Half width of the floor and air pad around the terminal's cell. */
    static final int PAD_RADIUS = 2;

    private ArenaBuilder() {}

    /** An arena region at {@code origin}, in level space. */
    public static class_238 box(class_2338 origin, Region region) {
        // The two corners are converted separately and may come out in either order, so the box
        // below takes the min and max per axis.
        class_2338 min = toLevel(origin, region.min());
        class_2338 max = toLevel(origin, region.max());
        // Max bounds get +1 because the box is continuous and must cover the whole far block. A
        // single cell at (0,0,0) gives 0..1 on each axis.
        return new class_238(
                Math.min(min.method_10263(), max.method_10263()),
                Math.min(min.method_10264(), max.method_10264()),
                Math.min(min.method_10260(), max.method_10260()),
                Math.max(min.method_10263(), max.method_10263()) + 1,
                Math.max(min.method_10264(), max.method_10264()) + 1,
                Math.max(min.method_10260(), max.method_10260()) + 1);
    }

    /** Removes every non-player entity in {@code box}; miners are stopped first. */
    static void clearEntities(class_3218 level, class_238 box) {
        for (class_1297 other : level.method_8390(
                class_1297.class, box, entity -> !(entity instanceof class_1657))) {
            // Miners are stopped before removal so their running work ends first.
            if (other instanceof MinerEntity miner) miner.stop();
            other.method_31472();
        }
    }

    /**
     * Where the terminal belongs: the first cell outside the arena bounds,
     * walking back from the start spawn against its facing.
     */
    public static BlockPos terminalPosition(Arena arena) {
        // Every arena must define a "start" spawn, or this throws.
        Arena.SpawnPoint start = arena.spawn(START_SPAWN).orElseThrow(
                () -> new IllegalArgumentException(arena.id() + " has no '" + START_SPAWN + "' spawn"));
        Region bounds = arena.bounds();
        BlockPos pos = start.position();
        while (bounds.contains(pos)) pos = pos.towards(start.facing().opposite());
        return pos;
    }

    /** The prepared site: arena bounds and the terminal pad, with a base row
     *  underneath. Clear and rebuild exactly this. */
    public static Region footprint(Arena arena) {
        // The footprint is the union of the arena bounds and the terminal pad, plus one extra row
        // below it.
        Region bounds = arena.bounds();
        Region pad = pad(arena);
        return new Region(
                new BlockPos(Math.min(bounds.min().x(), pad.min().x()),
                        Math.min(bounds.min().y(), pad.min().y()) - 1, // the base row
                        Math.min(bounds.min().z(), pad.min().z())),
                new BlockPos(Math.max(bounds.max().x(), pad.max().x()),
                        Math.max(bounds.max().y(), pad.max().y()),
                        Math.max(bounds.max().z(), pad.max().z())));
    }

    /** The pad: {@link #PAD_RADIUS} around the terminal's cell, one row below it. */
    private static Region pad(Arena arena) {
        BlockPos terminal = terminalPosition(arena);
        // The pad runs from one row under the terminal up to the terminal row. With radius 2 that
        // is 5 by 2 by 5 cells.
        return new Region(terminal.offset(-PAD_RADIUS, -1, -PAD_RADIUS),
                terminal.offset(PAD_RADIUS, 0, PAD_RADIUS));
    }

    /** Builds the arena at {@code origin} (level space) unconditionally. */
    public static void build(class_3218 level, class_2338 origin, Arena arena) {
        build(level, origin, arena, false);
    }

    private static void build(class_3218 level, class_2338 origin, Arena arena,
                              boolean keepTerminal) {
        Region footprint = footprint(arena);
        BlockPos terminal = terminalPosition(arena);
        class_2338 terminalAt = toLevel(origin, terminal);
        // A terminal is kept only when asked and when a terminal block is actually standing there
        // now.
        boolean kept = keepTerminal
                && level.method_8320(terminalAt).method_27852(TelretraContent.TERMINAL);
        // Entities are cleared before the blocks are replaced, so nothing is left standing in
        // blocks that are about to be removed or filled.
        clearEntities(level, box(origin, footprint));
        for (BlockPos at : footprint.positions()) {
            // Skipping this cell leaves the existing terminal and its block entity untouched.
            if (kept && at.equals(terminal)) continue; // an existing terminal stays
            // Stone on the bottom row, air everywhere else.
            class_2248 block = at.y() == footprint.min().y() ? class_2246.field_10340 : class_2246.field_10124;
            level.method_8652(toLevel(origin, at), block.method_9564(), BUILD_FLAGS);
        }
        // The template goes over the cleared footprint with the same flags as the clearing pass.
        placeTemplate(level, origin, arena, List.of(), BUILD_FLAGS);

        Region bounds = arena.bounds();
        for (BlockPos at : pad(arena).positions()) {
            // Pad cells outside the arena bounds are laid after the template so it cannot
            // overwrite them.
            if (bounds.contains(at)) continue;  // inside the arena the template decides
            if (at.y() < terminal.y()) {
                // Floor under the pad.
                level.method_8652(toLevel(origin, at), class_2246.field_10340.method_9564(), BUILD_FLAGS);
            } else if (at.equals(terminal) && !kept) {
                // Flag 2 here, where the rest of the build uses BUILD_FLAGS.
                level.method_8652(toLevel(origin, at), TelretraContent.TERMINAL.method_9564(), 2);
            }
        }
    }

    /** Places the authored template at {@code origin}. */
    public static void placeTemplate(class_3218 level, class_2338 origin, Arena arena) {
        placeTemplate(level, origin, arena, List.of());
    }

    /**
     * Places the template, skipping the given blocks.
     */
    public static void placeTemplate(class_3218 level, class_2338 origin, Arena arena,
                                     List<class_2248> ignored) {
        placeTemplate(level, origin, arena, ignored, 2);
    }

    /** Places the template with the given block update {@code flags}. */
    private static void placeTemplate(class_3218 level, class_2338 origin, Arena arena,
                                      List<class_2248> ignored, int flags) {
        class_3499 structure = template(level, arena)
                .orElseThrow(() -> new IllegalStateException(
                        "No structure " + arena.template() + " for arena " + arena.id()));
        class_3492 settings = new class_3492()
                .method_15133(true)
                .method_15131(true);
        // The ignore processor is added only when there are blocks to skip.
        if (!ignored.isEmpty()) settings.method_16184(new class_3793(ignored));
        Compat.place(structure, level, origin, settings, 0L, flags);
    }

    public static Optional<class_3499> template(class_3218 level, Arena arena) {
        // The template's ContentId text is parsed as a vanilla identifier to look up the
        // structure.
        return level.method_14183().method_15094(new class_2960(arena.template().toString()));
    }

    /**
     * Spawns the mission's bot at its named spawn, carrying exactly
     * {@code bot.inventory()}.
     */
    public static MinerEntity spawnMiner(class_3218 level, class_2338 origin,
                                         Arena arena, Mission.Bot bot) {
        Arena.SpawnPoint spawn = arena.spawn(bot.spawn()).orElseThrow(
                () -> new IllegalArgumentException(arena.id() + " has no '" + bot.spawn() + "' spawn"));
        MinerEntity miner = Compat.summon(TelretraContent.automatonType(bot.type()), level);
        // A null from summon means the type could not be instantiated; this fails before any stock
        // is handled.
        if (miner == null) {
            throw new IllegalStateException(
                    "Automaton entity type cannot be instantiated: " + bot.type());
        }
        // The miner is placed and stocked before it is added to the level, so it never appears
        // without its position or inventory.
        miner.placeAt(toLevel(origin, spawn.position()), spawn.facing());
        // Starting stock goes into the inventory; unknown items and overflow are logged.
        for (Map.Entry<ContentId, Integer> stack : bot.inventory().entrySet()) {
            // Inventory keys are resolved through the global item registry; an unknown id is
            // skipped with a warning and the rest still load.
            Optional<class_1792> item = class_2378.field_11142
                    .method_17966(new class_2960(stack.getKey().namespace(), stack.getKey().path()));
            if (item.isEmpty()) {
                TelretraMod.LOGGER.warn("Unknown item {} in the inventory of {}", stack.getKey(), bot.type());
                continue;
            }
            // If insertion fails, the stack is only logged and the bot spawns without it.
            if (!LevelWorldAccess.insert(miner.inventory(),
                    new class_1799(item.get(), stack.getValue()))) {
                TelretraMod.LOGGER.warn("The inventory of {} cannot hold {} x {}",
                        bot.type(), stack.getValue(), stack.getKey());
            }
        }
        level.method_8649(miner);
        return miner;
    }

    /**
     * Rebuilds the arena, keeping a terminal already in place, spawns a fresh
     * bot and tells {@code owner}.
     */
    public static MinerEntity reset(class_3218 level, class_2338 origin, Arena arena,
                                    Mission.Bot bot, class_3222 owner) {
        // Unlike build, this keeps a terminal that is already in place.
        build(level, origin, arena, true);
        MinerEntity miner = spawnMiner(level, origin, arena, bot);
        Compat.tell(owner, Texts.translatable(RESET_KEY));
        return miner;
    }

    /** Arena-local position to level space. */
    public static class_2338 toLevel(class_2338 origin, BlockPos local) {
        return origin.method_10069(local.x(), local.y(), local.z());
    }
}
