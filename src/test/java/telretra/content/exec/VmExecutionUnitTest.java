/*
 * Runs C programs in VmExecutionUnit, loaded by ProgramLoader under the sandbox profile, against a
 * fake session and a one-entity world. Session records console output and message keys, hands out
 * queued input lines, and fails the test if input is read on any thread but the one that built it.
 * World has one miner at the origin, reads every block as air, and changes state only through
 * moveEntity. Tests drive units through a TickScheduler with a worker pool or call run directly
 * with a cycle budget, covering input, movement, printing, snapshot restore and breakpoint stops.
 */
package telretra.content.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;

import telretra.common.debug.BlackBoxData;
import telretra.common.debug.BlackBoxes;
import telretra.content.ContentId;
import telretra.content.runtime.Automaton;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.AutomatonState;
import telretra.content.runtime.BudgetPolicy;
import telretra.content.runtime.CpuTier;
import telretra.content.runtime.ExecutionContext;
import telretra.content.runtime.ExecutionStatus;
import telretra.content.runtime.SchedulerConfig;
import telretra.content.runtime.TickReport;
import telretra.content.runtime.TickScheduler;
import telretra.content.runtime.VmWorkers;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.content.world.Direction;
import telretra.content.world.EntityAccess;
import telretra.content.world.EntityState;
import telretra.content.world.Inventory;
import telretra.content.world.InventoryAccess;
import telretra.content.world.ItemStack;
import telretra.content.world.NetworkChannel;
import telretra.content.world.PlayerSession;
import telretra.content.world.Region;
import telretra.content.world.WorldAccess;
import telretra.content.world.WorldCommand;
import telretra.i18n.MessageKey;
import telretra.lang.profile.Profiles;

class VmExecutionUnitTest {

    private static final ContentId MINER = new ContentId("telretra", "miner");
    /**
     * Every unit gets a T1 CPU and 64 * 1024 bytes of RAM, which load passes on through
     * ramBytes().
     */
    private static final AutomatonModel.Hardware HARDWARE =
        new AutomatonModel.Hardware(CpuTier.T1, 64 * 1024, 8, 0);

    /** Records what it is sent and hands out queued lines; reading off the test thread is a fault. */
    private static final class Session implements PlayerSession {
        /**
         * Console output as stream:text entries, for example stdout:moved 1 followed by a newline.
         */
        final List<String> console = new ArrayList<>();
        final List<MessageKey> keys = new ArrayList<>();
        final Deque<String> lines = new ArrayDeque<>();
        /**
         * Captured when the session is built on the test thread; readLine compares the reading
         * thread against it.
         */
        final Thread ticking = Thread.currentThread();

        @Override public String playerId() { return "tester"; }
        @Override public void send(MessageKey key, Map<String, Object> arguments) {
            // Every key is recorded, but only the console key adds an entry to console.
            keys.add(key);
            if (key.equals(VmExecutionUnit.CONSOLE_KEY)) console.add(arguments.get("stream") + ":" + arguments.get("text"));
        }
        @Override public Optional<String> readLine() {
            assertEquals(ticking, Thread.currentThread(), "input read off the ticking thread");
            // poll gives null once the queue is empty, which becomes Optional.empty.
            return Optional.ofNullable(lines.poll());
        }
        @Override public boolean holdsInput() { return false; }
    }

    /** One entity in an empty world. */
    private static final class World implements WorldAccess, EntityAccess, InventoryAccess, NetworkChannel {
        /**
         * Entity 1, a miner at the origin facing north; not final, since moveEntity replaces it.
         */
        EntityState bot = new EntityState(1, MINER, new BlockPos(0, 0, 0), Direction.NORTH);

        @Override public Region bounds() { return new Region(new BlockPos(-8, -8, -8), new BlockPos(8, 8, 8)); }
        @Override public BlockState blockAt(BlockPos pos) { return BlockState.AIR; }
        @Override public boolean setBlock(BlockPos pos, BlockState state) { return false; }
        @Override public List<EntityState> entities() { return List.of(bot); }
        /**
         * The bot is found only when the id asked for is its own.
         */
        @Override public Optional<EntityState> entity(long id) { return Optional.of(bot).filter(e -> e.id() == id); }
        @Override public EntityState spawn(ContentId type, BlockPos pos, Direction facing) { throw new UnsupportedOperationException(); }
        @Override public boolean remove(long id) { return false; }
        /**
         * Any move succeeds whatever the id, replacing the bot with a copy at the new position.
         */
        @Override public boolean moveEntity(long id, BlockPos to) { bot = bot.at(to); return true; }
        @Override public boolean turnEntity(long id, Direction facing) { return false; }
        @Override public Optional<Inventory> inventoryOf(long entityId) { return Optional.empty(); }
        @Override public Optional<Inventory> containerAt(BlockPos pos) { return Optional.empty(); }
        @Override public boolean give(long entityId, ItemStack stack) { return false; }
        @Override public boolean take(long entityId, ItemStack stack) { return false; }
        @Override public boolean store(BlockPos pos, ItemStack stack) { return false; }
        @Override public boolean withdraw(BlockPos pos, ItemStack stack) { return false; }
        @Override public boolean send(long sender, long recipient, String payload) { return false; }
        @Override public List<NetworkMessage> poll(long recipient) { return List.of(); }
    }

    private static VmExecutionUnit load(String main, PlayerSession session) {
        // The formatter hands back the key itself; loading must succeed, or orElseThrow fails the
        // test, and only the unit is kept from the result.
        return new ProgramLoader(Profiles.SANDBOX, (key, arguments) -> key)
            .load(Map.of("main.c", main), "main.c", HARDWARE.ramBytes(), 4096, 7, session)
            .orElseThrow().unit();
    }

    @Test
    void aProgramReadsMovesAndPrintsOnTheScheduler() {
        Session session = new Session();
        // scanf reads 40 into n, and the program returns n plus the result of the move, so a
        // successful move gives 41.
        session.lines.add("40");
        VmExecutionUnit unit = load("""
            #include <stdio.h>
            #include <telretra/bot.h>
            int main(void) {
                int n;
                scanf("%d", &n);
                int moved = bot_move_forward();
                printf("moved %d\\n", moved);
                return n + moved;
            }
            """, session);
        World world = new World();
        ExecutorService workers = VmWorkers.newPool(1);
        // The same World serves all four world roles the scheduler needs; the pool has one worker.
        TickScheduler scheduler = new TickScheduler(world, world, world, world,
            new SchedulerConfig(workers, 100), BudgetPolicy.NOMINAL);
        // Registered as entity 1, the id of the World's only bot.
        Automaton automaton = scheduler.register(1, new AutomatonModel(MINER, HARDWARE), unit, 1);
        List<TickReport.AppliedCommand> applied = new ArrayList<>();
        // At most 20 ticks, ending early once the automaton reaches a terminal state; the commands
        // applied in each tick are collected.
        for (int tick = 0; tick < 20 && !automaton.state().isTerminal(); tick++) {
            applied.addAll(scheduler.runTick().commands());
        }
        workers.shutdown();
        assertEquals(AutomatonState.HALTED, automaton.state());
        assertEquals(41, automaton.exitCode());
        // Facing north, one step forward from 0,0,0 is 0,0,-1, and the move is applied.
        assertEquals(List.of(new TickReport.AppliedCommand(new WorldCommand.Move(1, new BlockPos(0, 0, -1)), true)), applied);
        assertEquals(new BlockPos(0, 0, -1), world.bot.position());
        assertEquals(List.of("stdout:moved 1\n"), session.console);
        // The session gets the printed text tagged with its stream, and forwardedConsole keeps the
        // plain text.
        assertEquals("moved 1\n", unit.forwardedConsole());
    }

    @Test
    void scanfSkipsTheInputSpacesThatAFormatSpaceStandsFor() {
        Session session = new Session();
        // The space in the format %d ,%d skips the space before the comma in the input, so a is
        // 40, b is 2 and the program returns 42.
        session.lines.add("40 , 2");
        VmExecutionUnit unit = load("""
            #include <stdio.h>
            int main(void) {
                int a = 0;
                int b = 0;
                scanf("%d ,%d", &a, &b);
                return a + b;
            }
            """, session);
        World world = new World();
        // A context for entity 1 with the same hardware and the same World in all four roles.
        ExecutionContext context = new ExecutionContext(1, 0, HARDWARE, null, world, world, world, world);
        // The first run ends Waiting even though the line is already queued; the second run, with
        // the same budget, reads it and halts with 42.
        assertEquals(new ExecutionStatus.Waiting(), unit.run(100_000, context));
        assertEquals(new ExecutionStatus.Halted(42), unit.run(100_000, context));
    }

    @Test
    void aSnapshotRestoresIntoTheSameProgramOnly() {
        // The loop adds 0 to 19999 and prints i at each multiple of 5000, then prints the sum,
        // 19999 * 20000 / 2 = 199990000, and returns 3.
        String counting = """
            #include <stdio.h>
            int main(void) {
                long sum = 0;
                for (int i = 0; i < 20000; i++) { sum += i; if (i % 5000 == 0) printf("%d ", i); }
                printf("%ld\\n", sum);
                return 3;
            }
            """;
        World world = new World();
        ExecutionContext context = new ExecutionContext(1, 0, HARDWARE, null, world, world, world, world);
        Session first = new Session();
        VmExecutionUnit unit = load(counting, first);
        // A budget of 50_000 cycles stops the program inside the loop, so the snapshot holds a run
        // in progress.
        assertInstanceOf(ExecutionStatus.Running.class, unit.run(50_000, context));
        byte[] state = unit.snapshot();

        Session second = new Session();
        // A second unit loaded from the same source takes the snapshot and comes back Ready, with
        // the output printed so far.
        VmExecutionUnit.Load restored = load(counting, second).restore(state, 0);
        VmExecutionUnit resumed = assertInstanceOf(VmExecutionUnit.Load.Ready.class, restored).unit();
        assertEquals(unit.forwardedConsole(), resumed.forwardedConsole());
        // Run to the end, the original and the restored unit both halt with 3, with equal output
        // and equal cycle counts.
        assertEquals(new ExecutionStatus.Halted(3), unit.run(10_000_000, context));
        assertEquals(new ExecutionStatus.Halted(3), resumed.run(10_000_000, context));
        assertEquals(unit.forwardedConsole(), resumed.forwardedConsole());
        assertEquals(unit.cycles(), resumed.cycles());
        assertTrue(resumed.forwardedConsole().endsWith(" 199990000\n"), resumed.forwardedConsole());

        // Changing one number in the source gives a different program, so its restore is Refused,
        // and three arbitrary bytes are Refused as well.
        VmExecutionUnit other = load(counting.replace("return 3", "return 4"), new Session());
        assertInstanceOf(VmExecutionUnit.Load.Refused.class, other.restore(state, 0));
        assertInstanceOf(VmExecutionUnit.Load.Refused.class, other.restore(new byte[] {1, 2, 3}, 0));
    }

    @Test
    void aBreakpointStopSealsABoxWithTheFrameAndItsLocals() {
        VmExecutionUnit unit = load("""
            int total = 0;
            int main(void) {
                for (int i = 0; i < 5; i++) {
                    total += i;
                }
                return total;
            }
            """, new Session());
        World world = new World();
        ExecutionContext context = new ExecutionContext(1, 0, HARDWARE, null, world, world, world, world);
        assertEquals(4, unit.debugger().toggleBreakpoint(unit.sources().find("main.c").orElseThrow().id(), 4));
        unit.run(1000, context);
        unit.run(1000, context);
        assertTrue(unit.debugStopped());
        // The box is built from the stopped unit with the breakpoint as its cause.
        BlackBoxData box = BlackBoxes.build(unit, BlackBoxData.Cause.BREAKPOINT);
        assertEquals(List.of("main.c"), box.sources().subList(0, 1));
        assertEquals(4, box.line());
        // main's frame is the last one in the list.
        BlackBoxData.Frame main = box.frames().getLast();
        assertEquals("main", main.function());
        assertEquals(List.of("i=1"), main.locals().stream().map(v -> v.name() + "=" + v.value()).toList());
        assertEquals(List.of("total=0"), box.globals().stream().map(v -> v.name() + "=" + v.value()).toList());
        // Of the call counters, main's shows a single call.
        assertEquals(List.of(new BlackBoxData.Call("main", 1)), box.counters().calls().stream()
            .filter(c -> c.function().equals("main")).toList());
    }
}
