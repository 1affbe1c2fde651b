package telretra.content.exec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.ExecutionContext;
import telretra.content.runtime.ExecutionStatus;
import telretra.content.runtime.ExecutionUnit;
import telretra.content.world.BlockPos;
import telretra.content.world.Direction;
import telretra.content.world.EntityState;
import telretra.content.world.ItemStack;
import telretra.content.world.NetworkChannel;
import telretra.content.world.PlayerSession;
import telretra.content.world.WorldCommand;
import telretra.i18n.MessageKey;
import telretra.lang.source.SourceManager;
import telretra.lang.vm.Program;
import telretra.lang.vm.Vm;
import telretra.lang.vm.VmOptions;
import telretra.lang.vm.VmStatus;
import telretra.lang.vm.debug.DebugSession;

/**
 * A program's {@link Vm} as the scheduler runs it. A {@code bot_*} call that changes the world
 * ends the slice with its {@link WorldCommand}, and the program resumes with the world's answer
 * (1 done, 0 not); {@code bot_look}, {@code bot_send} and {@code bot_receive} are answered at
 * once. Console text goes to the session as {@link #CONSOLE_KEY}; input is read from it only in
 * a slice that began waiting for input, which the scheduler runs on the ticking thread.
 */
public final class VmExecutionUnit implements ExecutionUnit {

    /** A chunk of console output: {@code text}, and {@code stream} {@code stdout} or {@code stderr}. */
    public static final MessageKey CONSOLE_KEY = new MessageKey("runtime.console");
    /** Told once when output passes the console limit. */
    static final MessageKey CONSOLE_LIMIT_KEY = new MessageKey("runtime.console_limit");
    /**
     * Written first by snapshot. restore refuses a state that does not start with it.
     */
    private static final int MAGIC = 0x54565855;

    /** The ticks each action takes at the base speed; the figures are chosen here. */
    private static final Map<String, Integer> ACTION_TICKS = Map.of(
        "bot_move_forward", 4, "bot_turn_left", 2, "bot_turn_right", 2, "bot_say", 1, "bot_emote", 1,
        "bot_dig", 8, "bot_place", 4, "bot_use", 4, "bot_store", 2, "bot_withdraw", 2);

    private final Program program;
    private final @Nullable SourceManager sources;
    private final PlayerSession session;
    private final Vm vm;
    private final DebugSession debugger;
    private final StringBuilder console = new StringBuilder();
    private final Deque<NetworkChannel.NetworkMessage> inbox = new ArrayDeque<>();
    /**
     * A percentage of the base speed, given to scaleTicks together with each action's base ticks.
     */
    private int actionSpeed = 100;
    /**
     * True only while a slice that began awaiting input is running; Console reads the session only
     * then.
     */
    private boolean inputSlice;
    /**
     * Set once the limit notice is sent, so the notice goes out at most once per unit.
     */
    private boolean limitTold;
    /** The ticks left of the action a restored program is in, or -1. */
    private int resumeTicks = -1;

    /** The outcome of {@link #restore}. */
    public sealed interface Load permits Load.Ready, Load.Refused {
        record Ready(VmExecutionUnit unit) implements Load {
        }

        /** The state does not belong to this program; {@code text} says why. */
        record Refused(String text) implements Load {
        }
    }

    /** A unit at the start of {@code program}, its console and input bound to {@code session}. */
    VmExecutionUnit(Program program, @Nullable SourceManager sources, VmOptions options,
            PlayerSession session) {
        // Starts a fresh VM; restore passes a factory that rebuilds a saved one instead.
        this(program, sources, session, host -> new Vm(program, options, host));
    }

    private VmExecutionUnit(Program program, @Nullable SourceManager sources, PlayerSession session,
            Function<Vm.Host, Vm> start) {
        this.program = program;
        this.sources = sources;
        this.session = session;
        // The VM gets its host here, and the Console reads this unit's fields.
        this.vm = start.apply(new Console());
        this.debugger = new DebugSession(vm);
        // A restored VM that had already dropped output is not told about it again.
        this.limitTold = vm.consoleDropped();
    }

    public Vm vm() {
        return vm;
    }

    /** The sources the program was compiled from, by file id. */
    public @Nullable SourceManager sources() {
        return sources;
    }

    public DebugSession debugger() {
        return debugger;
    }

    /** Scales the duration of world actions: 100 is the base speed. */
    public void setActionSpeed(int speedPercent) {
        this.actionSpeed = speedPercent;
    }

    @Override
    public ExecutionStatus run(long cycleBudget, ExecutionContext context) {
        return slice(cycleBudget, context, false);
    }

    @Override
    public ExecutionStatus step(long cycleBudget, ExecutionContext context) {
        return slice(cycleBudget, context, true);
    }

    private ExecutionStatus slice(long cycleBudget, ExecutionContext context, boolean step) {
        // Decided once, before running. A read that starts waiting during this slice gets no input
        // until a later slice.
        inputSlice = vm.status() == VmStatus.AWAITING_INPUT;
        try {
            // One end holds for the whole slice, including every call answered within it.
            long end = vm.cycles() + cycleBudget;
            if (vm.status() == VmStatus.BLOCKED) {
                // Restored inside an action: it is asked for again, for the ticks it had left.
                ExecutionStatus.Act act = act(vm.pendingCall(), context, Math.max(0, resumeTicks));
                // The remainder serves one slice only; later actions take their full length. A
                // unit never restored has -1 here, which becomes 0 ticks.
                resumeTicks = -1;
                if (act != null) return act;
                // When no action can be built (no entity for the actor, or bad arguments), the
                // call fails with 0.
                vm.resume(0);
            }
            while (true) {
                // Clamped because answering a call may leave the VM past the end.
                long left = Math.max(0, end - vm.cycles());
                VmStatus status = step ? debugger.step(left) : debugger.run(left);
                switch (status) {
                    case RUNNING:
                        // The budget ran out with the program still running.
                        return new ExecutionStatus.Running();
                    case AWAITING_INPUT, STOPPED:
                        return new ExecutionStatus.Waiting();
                    case HALTED:
                        return new ExecutionStatus.Halted(vm.exitCode());
                    case FAULTED:
                        return new ExecutionStatus.Faulted(String.valueOf(vm.faultCode()));
                    case BLOCKED:
                        // Leaves only the switch; the pending call is handled below.
                        break;
                }
                Vm.BotCall call = vm.pendingCall();
                // A call the world must carry out ends the slice, and its answer comes later
                // through complete.
                ExecutionStatus.Act act = act(call, context, -1);
                if (act != null) return act;
                // Calls in ACTION_TICKS whose arguments build no command also land here, and the
                // default branch answers 0.
                long answer = answer(call, context);
                // Resumes only a VM still blocked on this call.
                if (vm.status() == VmStatus.BLOCKED) vm.resume(answer);
                // A program that used up its budget while answering stops here; otherwise the loop
                // runs it again with what is left.
                if (vm.cycles() >= end && vm.status() == VmStatus.RUNNING) return new ExecutionStatus.Running();
            }
        } finally {
            // Cleared even when the slice throws, so no read outside an input slice gets a line.
            inputSlice = false;
            // Checked after every slice, however it ended.
            if (vm.consoleDropped() && !limitTold) {
                limitTold = true;
                session.send(CONSOLE_LIMIT_KEY, Map.of());
            }
        }
    }

    /** The world command {@code call} asks for, lasting {@code ticks} (-1: its full length), or null. */
    private ExecutionStatus.@Nullable Act act(Vm.@Nullable BotCall call, ExecutionContext context, int ticks) {
        Optional<EntityState> self = context.entities().entity(context.actor());
        // Only names in ACTION_TICKS become actions; the others are answered within the slice.
        Integer base = call == null ? null : ACTION_TICKS.get(call.function());
        // Without an entity for the actor, no command is built and the call falls through to
        // answer.
        if (base == null || self.isEmpty()) return null;
        long actor = context.actor();
        Direction facing = self.get().facing();
        BlockPos front = self.get().position().towards(facing);
        // Arguments are raw longs. Name arguments are passed to readString after a cast to int.
        long[] a = call.arguments();
        WorldCommand command = switch (call.function()) {
            case "bot_move_forward" -> new WorldCommand.Move(actor, front);
            // Relies on the first four Direction constants being in turning order. +1 turns right
            // and +3 (one back, mod 4) turns left, so ordinal 0 turns left to ordinal 3.
            case "bot_turn_left" -> new WorldCommand.Turn(actor, Direction.values()[(facing.ordinal() + 3) % 4]);
            case "bot_turn_right" -> new WorldCommand.Turn(actor, Direction.values()[(facing.ordinal() + 1) % 4]);
            case "bot_say" -> new WorldCommand.Say(actor, vm.readString((int) a[0]));
            // Only emotes 0 to 3 are allowed. Any other number gives no command, and the call
            // answers 0.
            case "bot_emote" -> a[0] >= 0 && a[0] <= 3 ? new WorldCommand.Emote(actor, (int) a[0]) : null;
            // Digging names no item, hence the empty stack.
            case "bot_dig" -> new WorldCommand.DigBlock(actor, front, ItemStack.EMPTY);
            // Places exactly one of the named item. A name that fails to parse answers 0.
            case "bot_place" -> stack(a[0], 1).map(item -> new WorldCommand.PlaceBlock(actor, front, item)).orElse(null);
            case "bot_use" -> new WorldCommand.UseItem(actor, front, held(context, front));
            case "bot_store" -> stack(a[0], a[1]).map(s -> new WorldCommand.StoreItem(actor, front, s)).orElse(null);
            case "bot_withdraw" -> stack(a[0], a[1]).map(s -> new WorldCommand.WithdrawItem(actor, front, s)).orElse(null);
            default -> null;
        };
        if (command == null) return null;
        // A ticks value of 0 or more is a restored remainder, used as is. A value of -1 scales the
        // base by actionSpeed.
        return new ExecutionStatus.Act(command, ticks >= 0 ? ticks : AutomatonModel.Hardware.scaleTicks(base, actionSpeed));
    }

    /** The item named at {@code address} ({@code minecraft:} when no namespace is given), {@code count} of it. */
    private Optional<ItemStack> stack(long address, long count) {
        // The name is read before the count is checked, so it is read even when the count is
        // refused.
        String name = vm.readString((int) address);
        // Counts outside 1 to Integer.MAX_VALUE give nothing, so the int cast below keeps the
        // value.
        if (count <= 0 || count > Integer.MAX_VALUE) return Optional.empty();
        try {
            // "stone" reads as minecraft:stone. An invalid name throws and gives nothing.
            ContentId item = name.indexOf(':') < 0 ? new ContentId("minecraft", name) : ContentId.parse(name);
            return Optional.of(new ItemStack(item, (int) count));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /** What {@code bot_use} holds: before an empty cell the first item carried (seeds plant), else nothing. */
    private static ItemStack held(ExecutionContext context, BlockPos front) {
        // Only air in front gets an item; when a block is there, it is used with an empty hand.
        if (!context.world().blockAt(front).isAir()) return ItemStack.EMPTY;
        // Takes one of the first non-empty slot. No inventory, or only empty slots, gives the
        // empty stack.
        return context.inventories().inventoryOf(context.actor())
            .flatMap(inventory -> inventory.slots().stream().filter(stack -> !stack.isEmpty()).findFirst())
            .map(stack -> new ItemStack(stack.item(), 1))
            .orElse(ItemStack.EMPTY);
    }

    /** The result of a call answered within the slice: the sensors and the network, else failure. */
    private long answer(Vm.BotCall call, ExecutionContext context) {
        long[] a = call.arguments();
        long actor = context.actor();
        switch (call.function()) {
            case "bot_look" -> {
                Optional<EntityState> self = context.entities().entity(actor);
                // An actor without an entity sees nothing and gets 0.
                if (self.isEmpty()) return 0;
                BlockPos front = self.get().position().towards(self.get().facing());
                // Writes the block id text, such as minecraft:stone, through the first two
                // arguments.
                vm.writeString((int) a[0], (int) a[1], context.world().blockAt(front).id().toString());
                return 1;
            }
            case "bot_send" -> {
                // Answers 1 only when the network accepts the message.
                return context.network().send(actor, a[0], vm.readString((int) a[1])) ? 1 : 0;
            }
            case "bot_receive" -> {
                // New messages queue behind unread ones, so each call takes the oldest, one
                // message per call.
                inbox.addAll(context.network().poll(actor));
                NetworkChannel.NetworkMessage message = inbox.poll();
                // With an empty inbox the call answers 0 and nothing is written.
                if (message == null) return 0;
                vm.writeString((int) a[0], (int) a[1], message.payload());
                return 1;
            }
            default -> {
                // Any other call fails with 0.
                return 0;
            }
        }
    }

    @Override
    public void complete(ActionResult result) {
        // Ignored unless the VM is blocked. A success resumes it with 1, a failure with 0.
        if (vm.status() == VmStatus.BLOCKED) vm.resume(result.succeeded() ? 1 : 0);
    }

    @Override
    public void overheated(int ticks) {
        debugger.overheated(ticks);
    }

    @Override
    public boolean awaitingInput() {
        return vm.status() == VmStatus.AWAITING_INPUT;
    }

    @Override
    public boolean debugStopped() {
        return debugger.stopped();
    }

    @Override
    public long peakMemoryBytes() {
        return vm.peakMemoryBytes();
    }

    @Override
    public long cycles() {
        return vm.cycles();
    }

    @Override
    public String forwardedConsole() {
        // All output so far, including the console text a restored state carried.
        return console.toString();
    }

    /** How the next debugger step goes. */
    public void stepMode(DebugSession.Mode mode) {
        debugger.mode(mode);
    }

    /** Switches slow mode; answers the new state. */
    public boolean toggleSlow() {
        return debugger.toggleSlow();
    }

    public boolean slow() {
        return debugger.slow();
    }

    /** Views the History {@code steps} keyframes back; throws {@link IllegalStateException} when there is none. */
    public void rewind(int steps) {
        debugger.rewind(steps);
    }

    /** Views the History {@code steps} keyframes on; throws {@link IllegalStateException} when live. */
    public void forward(int steps) {
        debugger.forward(steps);
    }

    /** Takes a keyframe at the next slice if it fits {@code maxBytes}; 0 disarms. */
    public void armKeyframe(long maxBytes) {
        debugger.armKeyframe(maxBytes);
    }

    /** The unit's state: the VM's, the console sent so far and the network messages not yet read. */
    public byte[] snapshot() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // Layout: magic, VM state length and bytes, console text, inbox count, then each
            // message's sender and payload. restore reads the parts in this order.
            out.writeInt(MAGIC);
            byte[] state = vm.snapshot();
            out.writeInt(state.length);
            out.write(state);
            writeText(out, console.toString());
            out.writeInt(inbox.size());
            for (NetworkChannel.NetworkMessage message : inbox) {
                out.writeLong(message.sender());
                writeText(out, message.payload());
            }
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not fail; this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * A unit of this program in the state {@code state} holds, inside an action with
     * {@code pendingTicks} left; refused for a state of another program.
     */
    public Load restore(byte[] state, int pendingTicks) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(state))) {
            // Checked first, so a state of another kind is refused before anything is built.
            if (in.readInt() != MAGIC) return new Load.Refused("not a program state");
            byte[] saved = readBytes(in);
            // The new unit keeps this unit's program, sources, session and VM options; only the
            // saved state comes from the bytes.
            VmExecutionUnit unit = new VmExecutionUnit(program, sources, session,
                host -> Vm.restore(program, vm.options(), host, saved));
            // The console text is restored without being sent to the session again.
            unit.console.append(readText(in));
            // The count is read once, and each message is a sender followed by its text.
            for (int i = in.readInt(); i > 0; i--) {
                unit.inbox.add(new NetworkChannel.NetworkMessage(in.readLong(), readText(in)));
            }
            // The action speed is not part of the state; it carries over from this unit.
            unit.actionSpeed = actionSpeed;
            // Used by the first slice, and only when the restored VM is blocked.
            unit.resumeTicks = pendingTicks;
            return new Load.Ready(unit);
        } catch (IllegalArgumentException e) {
            // This catch must come before the RuntimeException catch, which would otherwise take
            // it. Its message is shown, or "null" when it has none.
            return new Load.Refused(String.valueOf(e.getMessage()));
        } catch (IOException | RuntimeException e) {
            // Any other failure, a short read included, gets one fixed message.
            return new Load.Refused("the program state is damaged");
        }
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        // The length counts UTF-8 bytes, not chars: "é" is written with length 2.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readText(DataInputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        // A negative length, or one longer than the bytes left, marks a damaged state and is
        // refused before reading.
        if (length < 0 || length > in.available()) throw new IOException("bad length " + length);
        return in.readNBytes(length);
    }

    /** The VM's console: to the session, and input only in an input slice. */
    private final class Console implements Vm.Host {
        @Override
        public void output(String text, boolean stderr) {
            // Kept for forwardedConsole and snapshot as well as sent.
            console.append(text);
            session.send(CONSOLE_KEY, Map.of("text", text, "stream", stderr ? "stderr" : "stdout"));
        }

        @Override
        public Optional<String> readLine() {
            // Outside an input slice no line is taken, even when the session holds one.
            return inputSlice ? session.readLine() : Optional.empty();
        }

        /** Outside an input slice a read waits, so that it runs again in one. */
        @Override
        public boolean holdsInput() {
            return !inputSlice || session.holdsInput();
        }
    }
}
