package telretra.content.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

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

/**
 * Runs the automata of one world, one tick at a time.
 * <p>
 * Each tick every automaton that is neither ended nor paused gets one turn, in
 * sequence order: an action under way counts down a tick, and is applied when
 * it reaches zero; otherwise its unit runs one slice under its CPU tier's
 * budget, as the {@link BudgetPolicy} scales it. Slices run through the
 * config's executor and the scheduler waits for all of them; their world
 * reads are served on the ticking thread. Then the results are applied on the
 * ticking thread in sequence order, so the outcome never depends on which
 * slice finished first. A unit that keeps computing for the config's
 * watchdog ticks in a row overheats.
 */
public final class TickScheduler implements LongSupplier {

    /** Marks a finished slice in the tick's queue. */
    private static final Runnable DONE = () -> { };

    /** A crop a farmer can plant from {@code seed} and harvest for {@code produce} at {@code ripeAge}. */
    private record Crop(ContentId block, ContentId seed, ContentId produce, String ripeAge) {}

    /**
     * Harvesting needs the block id and its "age" property to match: wheat, carrots and potatoes
     * at "7", beetroots at "3".
     */
    private static final List<Crop> CROPS = List.of(
            new Crop(vanilla("wheat"), vanilla("wheat_seeds"), vanilla("wheat"), "7"),
            new Crop(vanilla("carrots"), vanilla("carrot"), vanilla("carrot"), "7"),
            new Crop(vanilla("potatoes"), vanilla("potato"), vanilla("potato"), "7"),
            new Crop(vanilla("beetroots"), vanilla("beetroot_seeds"), vanilla("beetroot"), "3"));

    private final WorldAccess world;
    private final EntityAccess entities;
    private final InventoryAccess inventories;
    private final NetworkChannel network;
    private final SchedulerConfig config;
    private final BudgetPolicy policy;
    /**
     * The TreeMap keyed by sequence gives every loop over it sequence order.
     */
    private final NavigableMap<Long, Automaton> automata = new TreeMap<>();
    private long tick;

    public TickScheduler(WorldAccess world, EntityAccess entities, InventoryAccess inventories,
            NetworkChannel network, SchedulerConfig config, BudgetPolicy policy) {
        this.world = world;
        this.entities = entities;
        this.inventories = inventories;
        this.network = network;
        this.config = config;
        this.policy = policy;
    }

    private static ContentId vanilla(String path) {
        return new ContentId("minecraft", path);
    }

    /**
     * Adds an automaton acting as entity {@code actor}. The host hands out the
     * sequences; two automata never share one.
     */
    public Automaton register(long actor, AutomatonModel model, ExecutionUnit unit, long sequence) {
        // A second automaton on the same sequence would make the apply order ambiguous, so it is
        // refused.
        if (automata.containsKey(sequence)) {
            throw new IllegalArgumentException("Sequence " + sequence + " is already registered");
        }
        Automaton automaton = new Automaton(actor, model, unit, sequence);
        automata.put(sequence, automaton);
        return automaton;
    }

    public void unregister(Automaton automaton) {
        // The entry is removed only while the sequence still maps to this same automaton.
        automata.remove(automaton.sequence(), automaton);
    }

    /** The number of ticks run so far. */
    public long tick() {
        return tick;
    }

    /** The current tick, so the scheduler can stamp snapshots. */
    @Override
    public long getAsLong() {
        return tick;
    }

    /** One automaton's turn this tick: its slice, or, with none, its finished action. */
    private record Turn(Automaton automaton, @Nullable Slice slice) {}

    /** Runs one tick and reports every command it tried. */
    public TickReport runTick() {
        // The tick is raised first, so the first run reports tick 1; tick() is 0 before any run.
        tick++;
        // Each tick has a fresh queue. Finished slices and world reads from worker threads both
        // arrive here.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        Reads reads = new Reads(Thread.currentThread(), queue);
        List<Turn> turns = new ArrayList<>();
        int launched = 0;
        for (Automaton automaton : automata.values()) {
            if (automaton.state().isTerminal()) {
                continue;
            }
            // The step request is taken before the pause check, so a paused automaton still gets
            // its one step.
            boolean step = automaton.takeStep();
            if (automaton.paused() && !step) {
                continue;
            }
            automaton.countTick();
            Automaton.PendingAction pending = automaton.pending();
            if (pending != null) {
                // An action asked for with 3 ticks reads 2, 1, then 0, and is applied on the third
                // tick after the slice that asked for it.
                int remaining = pending.remainingTicks() - 1;
                automaton.setPending(new Automaton.PendingAction(pending.command(), pending.durationTicks(), remaining));
                if (remaining <= 0) {
                    turns.add(new Turn(automaton, null));
                }
                // A countdown turn runs no slice, so it neither feeds nor resets the watchdog.
                continue;
            }
            long nominal = automaton.model().hardware().cpu().cyclesPerTick();
            long budget = policy.effectiveBudget(nominal, automaton.lastSliceCycles());
            ExecutionContext context = new ExecutionContext(automaton.actor(), tick, automaton.model().hardware(),
                    automaton.bounds(), reads, reads, reads, reads);
            // The cycle count is taken before launch, so finish can work out what this slice
            // spent.
            Slice slice = new Slice(automaton.unit(), step, budget, budget < nominal, automaton.unit().cycles(),
                    context, queue);
            turns.add(new Turn(automaton, slice));
            // A unit waiting for input reads it in this slice, and input is read on the ticking
            // thread only.
            if (automaton.unit().awaitingInput()) {
                slice.run();
            } else {
                config.executor().execute(slice);
            }
            launched++;
        }
        // Results are applied only after every slice has ended, so no slice sees another's effects
        // from this tick.
        join(queue, launched);

        List<TickReport.AppliedCommand> applied = new ArrayList<>();
        for (Turn turn : turns) {
            Automaton automaton = turn.automaton();
            Slice slice = turn.slice();
            if (slice == null) {
                // A null slice marks a finished countdown. The action is cleared and the automaton
                // made runnable before the command is applied, so the unit's complete callback
                // sees it ready.
                WorldCommand command = automaton.pending().command();
                automaton.setPending(null);
                automaton.setState(AutomatonState.RUNNABLE);
                applied.add(apply(automaton, command));
            } else {
                finish(automaton, slice, applied);
            }
        }
        return new TickReport(tick, applied);
    }

    /** Serves the slices' reads until all {@code launched} slices are done. */
    private static void join(BlockingQueue<Runnable> queue, int launched) {
        // The ticking thread runs queued reads itself, because worker slices wait on them. Without
        // this, join and the waiting slices would block each other.
        int done = 0;
        while (done < launched) {
            Runnable next;
            try {
                next = queue.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for slices", e);
            }
            // Each launched slice adds exactly one DONE, even when it throws, so the count always
            // reaches launched.
            if (next == DONE) {
                done++;
            } else {
                next.run();
            }
        }
    }

    /** Takes a slice's outcome into its automaton. */
    private void finish(Automaton automaton, Slice slice, List<TickReport.AppliedCommand> applied) {
        if (slice.failure != null) {
            // A slice's exception comes out here, on the ticking thread, in sequence order.
            throw new IllegalStateException("Slice of automaton " + automaton.actor() + " failed", slice.failure);
        }
        ExecutionUnit unit = automaton.unit();
        // The throttled flag is the one fixed at launch, when the budget fell below nominal.
        automaton.sliced(slice.throttled, unit.cycles() - slice.cyclesBefore);
        ExecutionStatus status = slice.status;
        if (!(status instanceof ExecutionStatus.Running)) {
            automaton.rested();
        }
        switch (status) {
            case ExecutionStatus.Running running -> {
                automaton.setState(AutomatonState.RUNNABLE);
                int ticks = automaton.computing();
                // A watchdog of 0 never overheats.
                if (config.watchdogTicks() > 0 && ticks >= config.watchdogTicks()) {
                    automaton.setState(AutomatonState.OVERHEATED);
                    unit.overheated(ticks);
                }
            }
            case ExecutionStatus.Waiting waiting -> automaton.setState(AutomatonState.BLOCKED);
            case ExecutionStatus.Act act -> {
                // An immediate action is applied inside this turn, so its report entry keeps
                // sequence order.
                if (act.ticks() <= 0) {
                    automaton.setState(AutomatonState.RUNNABLE);
                    applied.add(apply(automaton, act.command()));
                } else {
                    // Remaining starts at the full duration; see the countdown in runTick.
                    automaton.setPending(new Automaton.PendingAction(act.command(), act.ticks(), act.ticks()));
                    automaton.setState(AutomatonState.BLOCKED);
                }
            }
            case ExecutionStatus.Halted halted -> automaton.halt(halted.exitCode());
            case ExecutionStatus.Faulted faulted -> automaton.fault(faulted.code());
            case null -> throw new IllegalStateException("Slice of automaton " + automaton.actor() + " gave no status");
        }
    }

    /** Applies a command through the ports and gives its result back to the unit. */
    private TickReport.AppliedCommand apply(Automaton automaton, WorldCommand command) {
        @Nullable Region bounds = automaton.bounds();
        // Each command is checked against the bounds before any inventory or world change. Turns,
        // speech and emotes are never refused by bounds.
        TickReport.AppliedCommand result = switch (command) {
            case WorldCommand.Move move ->
                    new TickReport.AppliedCommand(move, inside(bounds, move.to())
                            && entities.moveEntity(move.actor(), move.to()));
            case WorldCommand.Turn turn ->
                    new TickReport.AppliedCommand(turn, entities.turnEntity(turn.actor(), turn.facing()));
            case WorldCommand.DigBlock dig -> dig(dig, bounds);
            case WorldCommand.PlaceBlock place ->
                    new TickReport.AppliedCommand(place, inside(bounds, place.pos()) && place(place));
            case WorldCommand.UseItem use ->
                    new TickReport.AppliedCommand(use, inside(bounds, use.pos()) && use(use));
            // The stack is taken from the actor first. If the container refuses it, refund gives
            // it back and the command fails.
            case WorldCommand.StoreItem store ->
                    new TickReport.AppliedCommand(store, inside(bounds, store.pos())
                            && inventories.take(store.actor(), store.stack())
                            && (inventories.store(store.actor(), store.pos(), store.stack())
                                    || refund(store.actor(), store.stack())));
            // The withdrawal runs in the opposite order: out of the container, then to the actor.
            // If the actor has no room, it goes back into the container.
            case WorldCommand.WithdrawItem withdraw ->
                    new TickReport.AppliedCommand(withdraw, inside(bounds, withdraw.pos())
                            && inventories.withdraw(withdraw.actor(), withdraw.pos(), withdraw.stack())
                            && (inventories.give(withdraw.actor(), withdraw.stack())
                                    || putBack(withdraw.pos(), withdraw.stack())));
            case WorldCommand.Say say -> new TickReport.AppliedCommand(say, true);
            case WorldCommand.Emote emote -> new TickReport.AppliedCommand(emote, true);
        };
        // The unit hears the result of every command, refused ones included.
        automaton.unit().complete(new ExecutionUnit.ActionResult(result.succeeded()));
        return result;
    }

    private static boolean inside(@Nullable Region bounds, BlockPos pos) {
        // Null bounds allow every position.
        return bounds == null || bounds.contains(pos);
    }

    /** Breaks a block and hands it to the actor; the reported drop is what the actor received. */
    private TickReport.AppliedCommand dig(WorldCommand.DigBlock dig, @Nullable Region bounds) {
        // The block is read before it is broken, so the drop is the block that stood there.
        BlockState state = world.blockAt(dig.pos());
        // Air, a position outside the bounds or a refused break fails with nothing changed.
        if (!inside(bounds, dig.pos()) || state.isAir() || !world.setBlock(dig.actor(), dig.pos(), BlockState.AIR)) {
            return new TickReport.AppliedCommand(dig, false);
        }
        ItemStack drop = new ItemStack(state.id(), 1);
        // A full inventory loses the drop; the dig itself stands.
        ItemStack received = inventories.give(dig.actor(), drop) ? drop : ItemStack.EMPTY;
        // The report carries a new command whose drop is what the actor actually got.
        return new TickReport.AppliedCommand(new WorldCommand.DigBlock(dig.actor(), dig.pos(), received), true);
    }

    private boolean place(WorldCommand.PlaceBlock place) {
        // Only one item is taken, whatever stack size the command names.
        ItemStack one = new ItemStack(place.item().item(), 1);
        return inventories.take(place.actor(), one)
                && (world.setBlock(place.actor(), place.pos(), new BlockState(place.item().item()))
                        || refund(place.actor(), one));
    }

    /** An empty hand harvests a ripe crop and replants it; seeds plant their crop. */
    private boolean use(WorldCommand.UseItem use) {
        if (use.item().isEmpty()) {
            BlockState state = world.blockAt(use.pos());
            Optional<Crop> ripe = CROPS.stream()
                    .filter(crop -> crop.block().equals(state.id())
                            && crop.ripeAge().equals(state.properties().get("age")))
                    .findFirst();
            // The crop is broken to air first; if that is refused, nothing is harvested.
            if (ripe.isEmpty() || !world.setBlock(use.actor(), use.pos(), BlockState.AIR)) {
                return false;
            }
            // The crop is replanted as a fresh block state with no properties given.
            world.setBlock(use.actor(), use.pos(), new BlockState(ripe.get().block()));
            inventories.give(use.actor(), new ItemStack(ripe.get().produce(), 1));
            return true;
        }
        Optional<Crop> sown = CROPS.stream().filter(crop -> crop.seed().equals(use.item().item())).findFirst();
        ItemStack seed = new ItemStack(use.item().item(), 1);
        // Seeds plant only on air. The seed is taken before placing and given back if the
        // placement is refused.
        return sown.isPresent()
                && world.blockAt(use.pos()).isAir()
                && inventories.take(use.actor(), seed)
                && (world.setBlock(use.actor(), use.pos(), new BlockState(sown.get().block()))
                        || refund(use.actor(), seed));
    }

    /** Gives back what a failed command took; always {@code false}, the command's result. */
    private boolean refund(long actor, ItemStack stack) {
        inventories.give(actor, stack);
        return false;
    }

    /** Returns a withdrawal the actor had no room for; always {@code false}, the command's result. */
    private boolean putBack(BlockPos pos, ItemStack stack) {
        inventories.store(pos, stack);
        return false;
    }

    /** One unit's slice for this tick, run wherever the executor puts it. */
    private static final class Slice implements Runnable {
        private final ExecutionUnit unit;
        private final boolean step;
        private final long budget;
        private final boolean throttled;
        private final long cyclesBefore;
        private final ExecutionContext context;
        private final BlockingQueue<Runnable> queue;
        private @Nullable ExecutionStatus status;
        private @Nullable Throwable failure;

        Slice(ExecutionUnit unit, boolean step, long budget, boolean throttled, long cyclesBefore,
                ExecutionContext context, BlockingQueue<Runnable> queue) {
            this.unit = unit;
            this.step = step;
            this.budget = budget;
            this.throttled = throttled;
            this.cyclesBefore = cyclesBefore;
            this.context = context;
            this.queue = queue;
        }

        @Override
        public void run() {
            try {
                // A requested step runs step instead of run, under the same budget.
                status = step ? unit.step(budget, context) : unit.run(budget, context);
            } catch (RuntimeException | Error e) {
                failure = e;
            } finally {
                queue.add(DONE);
            }
        }
    }

    /**
     * The world as slices see it: reads, served on the ticking thread whatever
     * thread asks, and no changes.
     */
    private final class Reads implements WorldAccess, EntityAccess, InventoryAccess, NetworkChannel {
        private final Thread ticking;
        private final BlockingQueue<Runnable> queue;

        Reads(Thread ticking, BlockingQueue<Runnable> queue) {
            this.ticking = ticking;
            this.queue = queue;
        }

        private <T> T read(Supplier<T> read) {
            // On the ticking thread a read runs directly. Queuing it there would wait for a task
            // that only this thread could run.
            if (Thread.currentThread() == ticking) {
                return read.get();
            }
            // From a worker, the read is queued for join to run, and the worker waits for its
            // result.
            FutureTask<T> task = new FutureTask<>(read::get);
            queue.add(task);
            try {
                return task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while reading the world", e);
            } catch (ExecutionException e) {
                // The port's own runtime exception reaches the slice unchanged; any other cause is
                // wrapped.
                throw e.getCause() instanceof RuntimeException runtime
                        ? runtime : new IllegalStateException(e.getCause());
            }
        }

        @Override
        public Region bounds() {
            return read(world::bounds);
        }

        @Override
        public BlockState blockAt(BlockPos pos) {
            return read(() -> world.blockAt(pos));
        }

        @Override
        public boolean setBlock(BlockPos pos, BlockState state) {
            // Changing methods refuse here; every change goes through an Act and apply.
            return false;
        }

        @Override
        public List<EntityState> entities() {
            return read(entities::entities);
        }

        @Override
        public Optional<EntityState> entity(long id) {
            return read(() -> entities.entity(id));
        }

        @Override
        public EntityState spawn(ContentId type, BlockPos position, Direction facing) {
            throw new UnsupportedOperationException("A slice cannot spawn entities");
        }

        @Override
        public boolean remove(long id) {
            return false;
        }

        @Override
        public boolean moveEntity(long id, BlockPos destination) {
            return false;
        }

        @Override
        public boolean turnEntity(long id, Direction facing) {
            return false;
        }

        @Override
        public Optional<Inventory> inventoryOf(long entityId) {
            return read(() -> inventories.inventoryOf(entityId));
        }

        @Override
        public Optional<Inventory> containerAt(BlockPos pos) {
            return read(() -> inventories.containerAt(pos));
        }

        @Override
        public boolean give(long entityId, ItemStack stack) {
            return false;
        }

        @Override
        public boolean take(long entityId, ItemStack stack) {
            return false;
        }

        @Override
        public boolean store(BlockPos pos, ItemStack stack) {
            return false;
        }

        @Override
        public boolean withdraw(BlockPos pos, ItemStack stack) {
            return false;
        }

        @Override
        public boolean send(long sender, long recipient, String payload) {
            // Sending goes through the ticking thread like a read, so messages are ordered by when
            // join serves them.
            return read(() -> network.send(sender, recipient, payload));
        }

        @Override
        public List<NetworkMessage> poll(long recipient) {
            return read(() -> network.poll(recipient));
        }
    }
}
