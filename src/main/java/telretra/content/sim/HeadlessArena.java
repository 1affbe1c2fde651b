/*
 * Compiles a program through ProgramLoader, spawns one miner at the origin of a fresh empty arena,
 * and drives a TickScheduler one tick at a time. The loop stops when the automaton reaches a
 * terminal state, when it has spent maxCycles, or when a tick ceiling derived from that budget is
 * reached. Console output the unit collected is written once at the end, and the automaton's final
 * state is mapped to a Kind.
 */
package telretra.content.sim;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import telretra.content.ContentId;
import telretra.content.exec.ProgramLoader;
import telretra.content.exec.VmExecutionUnit;
import telretra.content.model.Arena;
import telretra.content.runtime.Automaton;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.BudgetPolicy;
import telretra.content.runtime.CpuTier;
import telretra.content.runtime.SchedulerConfig;
import telretra.content.runtime.TickScheduler;
import telretra.content.world.BlockPos;
import telretra.content.world.Direction;
import telretra.content.world.EntityState;
import telretra.content.world.PlayerSession;
import telretra.content.world.Region;
import telretra.lang.diag.MessageResolver;
import telretra.lang.profile.LanguageProfile;

/**
 * Runs a program on a miner in an empty arena held in memory, to its end or until it has spent
 * its cycles: the codex's "Try it".
 */
public final class HeadlessArena {

    private static final ContentId MINER = new ContentId("telretra", "miner");
    /**
     * An arena spanning (-8,-4,-8) to (8,4,8) with no spawn points; run places the miner itself.
     */
    private static final Arena EMPTY = new Arena(new ContentId("telretra", "headless"), new ContentId("telretra", "headless"),
            new Region(new BlockPos(-8, -4, -8), new BlockPos(8, 4, 8)), Map.of(), Map.of(), null);
    /**
     * The console cap handed to the loader, 64 KiB.
     */
    private static final int CONSOLE_LIMIT_BYTES = 65536;

    private final LanguageProfile profile;
    private final MessageResolver resolver;
    private final long ramBytes;
    private final long maxCycles;

    public HeadlessArena(LanguageProfile profile, MessageResolver resolver, long ramBytes, long maxCycles) {
        this.profile = profile;
        this.resolver = resolver;
        this.ramBytes = ramBytes;
        this.maxCycles = maxCycles;
    }

    /** How a run ended. */
    public enum Kind {
        HALTED,
        NOT_LOADED,
        FAULTED,
        OVERHEATED,
        /** The cycles ran out, or the ticks they would take (a program waiting forever). */
        BUDGET
    }

    public record Outcome(Kind kind) {
    }

    /** Compiles and runs {@code entry} of {@code files}; what it prints is written to {@code console}. */
    public Outcome run(Map<String, String> files, String entry, PlayerSession session, OutputStream console)
            throws IOException {
        Optional<ProgramLoader.Loaded> loaded = new ProgramLoader(profile, resolver)
                .load(files, entry, ramBytes, CONSOLE_LIMIT_BYTES, 0, session);
        if (loaded.isEmpty()) {
            return new Outcome(Kind.NOT_LOADED);
        }
        VmExecutionUnit unit = loaded.get().unit();
        // The same T1 tier is used for the tick ceiling below, so the two stay in step.
        AutomatonModel model = new AutomatonModel(MINER, new AutomatonModel.Hardware(CpuTier.T1, ramBytes, 8, 0));
        ArenaWorld world = new ArenaWorld(EMPTY);
        EntityState bot = world.spawn(MINER, new BlockPos(0, 0, 0), Direction.NORTH);
        // The one ArenaWorld serves as all four access interfaces the scheduler needs.
        TickScheduler scheduler = new TickScheduler(world, world, world, world, SchedulerConfig.defaults(),
                BudgetPolicy.NOMINAL);
        Automaton automaton = scheduler.register(bot.id(), model, unit, 0);
        // The ceiling stops a program that waits without spending cycles. With maxCycles 1,000,000
        // and, say, 10,000 cycles per tick, the ceiling is 100 + 100 = 200 ticks; the extra 100
        // ticks give slack beyond what the cycles alone would take.
        long maxTicks = maxCycles / CpuTier.T1.cyclesPerTick() + 100;
        // All three limits are checked before each tick, so a program already at its cycle budget
        // runs no further tick.
        while (!automaton.state().isTerminal() && automaton.totalCycles() < maxCycles && scheduler.tick() < maxTicks) {
            scheduler.runTick();
        }
        // Written once after the loop in UTF-8, whatever the run's state, so a faulted run's
        // output is still shown.
        console.write(unit.forwardedConsole().getBytes(StandardCharsets.UTF_8));
        return new Outcome(switch (automaton.state()) {
            case HALTED -> Kind.HALTED;
            case FAULTED -> Kind.FAULTED;
            case OVERHEATED -> Kind.OVERHEATED;
            // Any state that is not terminal here means a cycle or tick limit ended the loop.
            default -> Kind.BUDGET;
        });
    }
}
