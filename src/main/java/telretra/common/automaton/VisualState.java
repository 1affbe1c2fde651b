package telretra.common.automaton;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.runtime.SwitchBootstraps;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.jspecify.annotations.Nullable;

import telretra.content.runtime.AutomatonState;
import telretra.content.world.WorldCommand;

/**
 * The animation a running Automaton or Drone shows, kept as a compact code.
 *
 * <p>The {@linkplain #id code} is the state's ordinal; an unknown code folds to
 * {@link #IDLE}.
 *
 * @see AutomatonState
 */
public enum VisualState {

    /** No running program: a halted program shows this too. */
    IDLE,

    /**
     * Never produced by the program-state mapping below; only reachable by code.
     */
    COMPILING,

    COMPILE_ERROR,

    /** A runnable program, or a blocked one whose pending command has no pose of its own. */
    RUNNING,

    /** A program blocked on a dig command. */
    DIGGING,

    PAUSED,

    /** A faulted program. */
    FAULTED,

    /** An overheated program. */
    OVERHEATED,

    /** A running program while the budget is throttled. */
    THROTTLED,

    EMERGENCY_STOP,

    /** A program blocked on placing a block, using an item, storing or withdrawing one. */
    WORKING;

    /**
     * Cached once, because values() returns a fresh copy on every call and this array is indexed
     * on each decode.
     */
    private static final VisualState[] VALUES = values();

    /** The code this state is stored as: its ordinal. */
    public byte id() {
        return (byte) ordinal();
    }

    /**
     * The state a code names, folding anything unknown to {@link #IDLE}.
     */
    public static VisualState of(byte id) {
        // A negative byte is rejected here rather than masked, so a code above 127 never wraps
        // into a valid state; with eleven states every code from 0 to 10 maps directly.
        return id >= 0 && id < VALUES.length ? VALUES[id] : IDLE;
    }

    /**
     * The animation a program in {@code state} shows.
     *
     * <p>{@code pending} matters only where the program is blocked: a dig reads
     * {@link #DIGGING}, placing a block, using an item, storing or withdrawing one
     * reads {@link #WORKING}, and any other command, or none, reads {@link #RUNNING}.
     */
    public static VisualState of(AutomatonState state, @Nullable WorldCommand pending) {
        // The switch is exhaustive over the program states with no default, so adding a state
        // fails to compile until it is given a pose here.
        return switch (state) {
            case RUNNABLE -> RUNNING;
            // A pattern switch throws on a null selector unless it has a null case, which is why
            // null is folded into the default arm below.
            case BLOCKED -> switch (pending) {
                case WorldCommand.DigBlock dig -> DIGGING;
                case WorldCommand.PlaceBlock place -> WORKING;
                case WorldCommand.UseItem use -> WORKING;
                case WorldCommand.StoreItem store -> WORKING;
                case WorldCommand.WithdrawItem withdraw -> WORKING;
                case null, default -> RUNNING;
            };
            case HALTED -> IDLE;
            case FAULTED -> FAULTED;
            case OVERHEATED -> OVERHEATED;
        };
    }

    /**
     * Folds the budget throttle into {@link #of(AutomatonState, WorldCommand)}: a
     * running pose becomes {@link #THROTTLED}, and nothing else moves.
     */
    public static VisualState of(AutomatonState state, @Nullable WorldCommand pending, boolean throttled) {
        VisualState visual = of(state, pending);
        // Only the running pose is replaced; digging and working poses stay visible while
        // throttled.
        return throttled && visual == RUNNING ? THROTTLED : visual;
    }

}
