/*
 * Drives TickScheduler with scripted execution units and a small in-memory world. The tests cover
 * budget scaling when a tick runs over its wall-clock time, how actions count down and pause,
 * refusal of commands outside an automaton's bounds, and watchdog overheating. ScriptedUnit
 * records each budget it is given and each action result, and TinyWorld fills all four world
 * roles.
 */
package telretra.content.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

import telretra.common.automaton.WallClockBudget;
import telretra.content.ContentId;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.content.world.Direction;
import telretra.content.world.EntityAccess;
import telretra.content.world.EntityState;
import telretra.content.world.Inventory;
import telretra.content.world.InventoryAccess;
import telretra.content.world.ItemStack;
import telretra.content.world.NetworkChannel;
import telretra.content.world.Region;
import telretra.content.world.WorldAccess;
import telretra.content.world.WorldCommand;

class TickSchedulerTest {

  private static final ContentId STONE = new ContentId("minecraft", "stone");

  /** A unit that answers each slice from a script and records what it was given. */
  private static final class ScriptedUnit implements ExecutionUnit {
    /**
     * Takes the 1-based number of the slice and the context, and returns the status for that
     * slice.
     */
    final BiFunction<Integer, ExecutionContext, ExecutionStatus> script;
    final List<Long> budgets = new ArrayList<>();
    final List<ActionResult> results = new ArrayList<>();
    /**
     * Stays -1 until the scheduler reports an overheat.
     */
    int overheatedAfter = -1;
    /**
     * The total of the budgets granted, not the cycles actually used.
     */
    long cycles;

    ScriptedUnit(BiFunction<Integer, ExecutionContext, ExecutionStatus> script) {
      this.script = script;
    }

    @Override
    public ExecutionStatus run(long cycleBudget, ExecutionContext context) {
      budgets.add(cycleBudget);
      cycles += cycleBudget;
      // Calls the script with budgets.size() after the add, so the first slice is numbered 1.
      return script.apply(budgets.size(), context);
    }

    @Override
    public ExecutionStatus step(long cycleBudget, ExecutionContext context) {
      // Because step delegates to run, a step also records a budget and advances the slice number.
      return run(cycleBudget, context);
    }

    @Override
    public void complete(ActionResult result) {
      results.add(result);
    }

    @Override
    public void overheated(int ticks) {
      overheatedAfter = ticks;
    }

    @Override
    public boolean awaitingInput() {
      return false;
    }

    @Override
    public boolean debugStopped() {
      return false;
    }

    @Override
    public long peakMemoryBytes() {
      return 0;
    }

    @Override
    public long cycles() {
      return cycles;
    }

    @Override
    public String forwardedConsole() {
      return "";
    }
  }

  /** Blocks in a map, and whatever is given to actors in a list. */
  private static final class TinyWorld implements WorldAccess, EntityAccess, InventoryAccess, NetworkChannel {
    final Map<BlockPos, BlockState> blocks = new HashMap<>();
    final List<ItemStack> given = new ArrayList<>();

    /**
     * The world spans -8 to 8 on each axis.
     */
    @Override public Region bounds() { return new Region(new BlockPos(-8, -8, -8), new BlockPos(8, 8, 8)); }
    /**
     * Any position never set reads as AIR.
     */
    @Override public BlockState blockAt(BlockPos pos) { return blocks.getOrDefault(pos, BlockState.AIR); }
    @Override public boolean setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); return true; }
    @Override public List<EntityState> entities() { return List.of(); }
    @Override public Optional<EntityState> entity(long id) { return Optional.empty(); }
    @Override public EntityState spawn(ContentId type, BlockPos pos, Direction facing) { throw new UnsupportedOperationException(); }
    @Override public boolean remove(long id) { return false; }
    @Override public boolean moveEntity(long id, BlockPos destination) { return false; }
    @Override public boolean turnEntity(long id, Direction facing) { return false; }
    @Override public Optional<Inventory> inventoryOf(long entityId) { return Optional.empty(); }
    @Override public Optional<Inventory> containerAt(BlockPos pos) { return Optional.empty(); }
    /**
     * List.add returns true, so giving always succeeds and the stack is kept in the list.
     */
    @Override public boolean give(long entityId, ItemStack stack) { return given.add(stack); }
    @Override public boolean take(long entityId, ItemStack stack) { return false; }
    @Override public boolean store(BlockPos pos, ItemStack stack) { return false; }
    @Override public boolean withdraw(BlockPos pos, ItemStack stack) { return false; }
    @Override public boolean send(long sender, long recipient, String payload) { return false; }
    @Override public List<NetworkMessage> poll(long recipient) { return List.of(); }
  }

  private static AutomatonModel model(CpuTier cpu) {
    return new AutomatonModel(new ContentId("telretra", "miner"),
        new AutomatonModel.Hardware(cpu, RamTier.T3.bytes(), 8, 0));
  }

  private static TickScheduler scheduler(TinyWorld world, SchedulerConfig config, BudgetPolicy policy) {
    // The same object is passed for the world, entity, inventory and network roles.
    return new TickScheduler(world, world, world, world, config, policy);
  }

  @Test
  void overloadedTicksScaleEveryTiersBudgetByTheSameShare() throws Exception {
    // One worker: only it reads and moves the clock.
    long[] now = {0};
    ExecutorService pool = VmWorkers.newPool(1);
    // A 1 ms budget for the whole tick.
    WallClockBudget budget = new WallClockBudget(1_000_000, () -> now[0], pool);
    TinyWorld world = new TinyWorld();
    world.blocks.put(new BlockPos(0, 0, 0), new BlockState(STONE));
    // The budget is both the scheduler's executor, through its config, and its BudgetPolicy, so
    // the time spent on slices feeds back into the budgets granted.
    TickScheduler scheduler = scheduler(world, new SchedulerConfig(budget, 0), budget);
    BiFunction<Integer, ExecutionContext, ExecutionStatus> spend = (slice, context) -> {
      // Each slice advances the fake clock by 2 ms, so with two units a tick spends 4 ms.
      now[0] += 2_000_000;
      // A read from a worker is served by the ticking thread.
      return context.world().blockAt(new BlockPos(0, 0, 0)).isAir()
          ? new ExecutionStatus.Halted(1) : new ExecutionStatus.Waiting();
    };
    ScriptedUnit slow = new ScriptedUnit(spend);
    ScriptedUnit fast = new ScriptedUnit(spend);
    Automaton first = scheduler.register(1, model(CpuTier.T1), slow, 1);
    scheduler.register(2, model(CpuTier.T3), fast, 2);
    // Fills one full accounting window. Throttling applies only on the tick after that, as the two
    // assertions around the next runTick show.
    for (int tick = 0; tick < WallClockBudget.WINDOW_TICKS; tick++) {
      scheduler.runTick();
      // The timer charges a slice just after it ends; the worker's next task runs after that.
      pool.submit(() -> { }).get();
      budget.endTick();
    }
    assertFalse(first.throttled());
    scheduler.runTick();
    pool.shutdownNow();

    // 4 ms spent per tick against 1 ms: both get a quarter of their own tier's budget.
    assertEquals(List.of(1_000L, 250L), List.of(slow.budgets.getFirst(), slow.budgets.getLast()));
    assertEquals(List.of(4_000L, 1_000L), List.of(fast.budgets.getFirst(), fast.budgets.getLast()));
    assertTrue(first.throttled());
    assertEquals(250, first.lastSliceCycles());
    // BLOCKED because the script returned Waiting.
    assertEquals(AutomatonState.BLOCKED, first.state());
  }

  @Test
  void anActionTakesItsTicksBeforeTheUnitResumes() {
    TinyWorld world = new TinyWorld();
    BlockPos ore = new BlockPos(1, 0, 0);
    world.blocks.put(ore, new BlockState(STONE));
    // The first slice asks to dig the block at ore as an action lasting 3 ticks; any later slice
    // halts with code 4.
    ScriptedUnit unit = new ScriptedUnit((slice, context) -> slice == 1
        ? new ExecutionStatus.Act(new WorldCommand.DigBlock(7, ore, ItemStack.EMPTY), 3)
        : new ExecutionStatus.Halted(4));
    TickScheduler scheduler = scheduler(world, SchedulerConfig.defaults(), BudgetPolicy.NOMINAL);
    Automaton automaton = scheduler.register(7, model(CpuTier.T1), unit, 1);

    scheduler.runTick();
    // After tick 1 the action has 3 ticks left. Paused tick 2 leaves it at 3, ticks 3 and 4 bring
    // it down, and tick 5 applies it.
    assertEquals(3, automaton.pendingAction().orElseThrow().remainingTicks());
    // Paused, the action does not count down.
    automaton.setPaused(true);
    scheduler.runTick();
    automaton.setPaused(false);
    scheduler.runTick();
    scheduler.runTick();
    assertEquals(AutomatonState.BLOCKED, automaton.state());
    assertEquals(new BlockState(STONE), world.blockAt(ore));
    // While the action is pending, the world is unchanged and the unit has not been told anything.
    assertTrue(unit.results.isEmpty());

    TickReport report = scheduler.runTick();
    assertEquals(List.of(new TickReport.AppliedCommand(
        new WorldCommand.DigBlock(7, ore, new ItemStack(STONE, 1)), true)), report.commands());
    assertTrue(world.blockAt(ore).isAir());
    assertEquals(List.of(new ExecutionUnit.ActionResult(true)), unit.results);
    // The unit was not resumed on the tick its action completed, so it has still had only one
    // slice.
    assertEquals(1, unit.budgets.size());

    // The sixth tick runs slice 2, which halts.
    scheduler.runTick();
    assertEquals(AutomatonState.HALTED, automaton.state());
    assertEquals(4, automaton.exitCode());
  }

  @Test
  void aCommandOutsideTheBoundsIsRefusedAndTheUnitToldSo() {
    TinyWorld world = new TinyWorld();
    BlockPos outside = new BlockPos(5, 0, 0);
    world.blocks.put(outside, new BlockState(STONE));
    ScriptedUnit unit = new ScriptedUnit((slice, context) -> slice == 1
        ? new ExecutionStatus.Act(new WorldCommand.DigBlock(7, outside, ItemStack.EMPTY), 0)
        : new ExecutionStatus.Waiting());
    TickScheduler scheduler = scheduler(world, SchedulerConfig.defaults(), BudgetPolicy.NOMINAL);
    Automaton automaton = scheduler.register(7, model(CpuTier.T1), unit, 1);
    // The bounds run from 0 to 2 on each axis, so x = 5 is outside them even though it is inside
    // the world.
    automaton.setBounds(new Region(new BlockPos(0, 0, 0), new BlockPos(2, 2, 2)));

    TickReport report = scheduler.runTick();
    assertFalse(report.commands().getFirst().succeeded());
    assertEquals(new BlockState(STONE), world.blockAt(outside));
    assertEquals(List.of(new ExecutionUnit.ActionResult(false)), unit.results);
  }

  @Test
  void theWatchdogOverheatsAUnitThatNeverActsOrWaits() {
    // Runnable::run executes each task on the calling thread. The unit overheats on its fifth busy
    // slice in a row, which the assertion on overheatedAfter confirms.
    SchedulerConfig config = new SchedulerConfig(Runnable::run, 5);
    // Four busy slices, a wait that resets the count, then busy for good.
    ScriptedUnit unit = new ScriptedUnit((slice, context) -> slice == 5
        ? new ExecutionStatus.Waiting() : new ExecutionStatus.Running());
    TickScheduler scheduler = scheduler(new TinyWorld(), config, BudgetPolicy.NOMINAL);
    Automaton automaton = scheduler.register(7, model(CpuTier.T1), unit, 1);
    // Slice 5 waits, so after nine ticks slices 6 to 9 make only four busy slices in a row.
    for (int tick = 0; tick < 9; tick++) {
      scheduler.runTick();
    }
    assertEquals(AutomatonState.RUNNABLE, automaton.state());

    // Slice 10 is the fifth busy slice in a row.
    scheduler.runTick();
    assertEquals(AutomatonState.OVERHEATED, automaton.state());
    assertEquals(5, unit.overheatedAfter);
    scheduler.runTick();
    // Once the unit is overheated, it gets no further slices, so the count stays at 10.
    assertEquals(10, unit.budgets.size());
  }
}
