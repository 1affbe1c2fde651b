package telretra.lang.vm.debug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

import telretra.lang.vm.Program;
import telretra.lang.vm.Vm;
import telretra.lang.vm.VmStatus;

/**
 * The debugger of one {@link Vm}: breakpoints by file and line, stepping by statement, slow mode,
 * the loop the watchdog caught, and a history of keyframes that can be viewed back. Inspection
 * (frames, variables, counters) reads the viewed keyframe when one is viewed, else the live VM.
 */
public final class DebugSession implements Vm.Probe {
    /** How far the next {@link #step} goes. */
    public enum Mode { STEP_INTO, STEP_OVER, STEP_OUT }

    /** Why the VM last stopped. */
    public enum Stop { BREAKPOINT, STEP, NONE }

    /** History entries kept; older ones are dropped. */
    static final int HISTORY = 64;

    /**
     * The live VM; steps and breakpoints always act on it, even while a keyframe is viewed.
     */
    private final Vm vm;
    /**
     * Each key packs the file id into the high and the line into the low 32 bits; stopAt must
     * build it the same way.
     */
    private final Set<Long> breakpoints = new HashSet<>();
    private Mode mode = Mode.STEP_INTO;
    private Stop lastStop = Stop.NONE;
    private boolean stepping;
    private int stepDepth;
    private boolean slow;
    private @Nullable LoopSpan loop;
    private final List<Entry> history = new ArrayList<>();
    private long armed;
    private int view = -1;
    private @Nullable Vm viewed;

    /** The overheated loop: its lines in one source, and the ticks it ran. */
    public record LoopSpan(int sourceId, int from, int to, int ticks) {
    }

    /** A frame as shown: the function, where it is, and its locals in scope. */
    public record StackFrame(String function, int sourceId, int line, List<Variable> locals) {
    }

    /**
     * A variable as shown. {@code targetKey} names what a pointer points to (a message key with
     * {@code targetArguments}), or is null for a non-pointer.
     */
    public record Variable(String name, String type, String value, boolean initialised,
            @Nullable String targetKey, List<String> targetArguments, boolean global) {
    }

    /**
     * A history entry: where the program was when a slice began. {@code keyframe} holds the VM
     * state to view it again; entries without one are not restorable.
     */
    public record Entry(long cycles, String function, int sourceId, int line, byte @Nullable [] keyframe) {
        public boolean restorable() {
            return keyframe != null;
        }
    }

    public DebugSession(Vm vm) {
        this.vm = vm;
        // Registers as the probe, so the VM asks stopAt before each statement.
        vm.setProbe(this);
    }

    /**
     * Sets or clears a breakpoint at the first line at or after {@code line} (1-based) with code
     * in the file; answers that line, or -1 when no line from there on has code.
     */
    public int toggleBreakpoint(int fileId, int line) {
        int resolved = -1;
        for (Program.Line entry : vm.program().lines()) {
            // Keeps the smallest line at or after the asked one, so a click on a blank or comment
            // line lands on the next statement.
            if (entry.sourceId() == fileId && entry.line() >= line && (resolved < 0 || entry.line() < resolved)) {
                resolved = entry.line();
            }
        }
        if (resolved < 0) return -1;
        // resolved is never negative here, so OR-ing it cannot smear sign bits over the file id.
        long key = (long) fileId << 32 | resolved;
        // remove answers false when absent, which makes this one call a toggle.
        if (!breakpoints.remove(key)) breakpoints.add(key);
        return resolved;
    }

    /** The breakpoints set, each as its file id in the high and its line in the low 32 bits. */
    public java.util.Set<Long> breakpoints() {
        return java.util.Set.copyOf(breakpoints);
    }

    /** How the next {@link #step} goes. */
    public void mode(Mode mode) {
        this.mode = mode;
    }

    /** Runs a slice, stopping at breakpoints. */
    public VmStatus run(long cycleBudget) {
        return slice(cycleBudget, false);
    }

    /** Runs until the next statement the {@link #mode} reaches, or the budget ends. */
    public VmStatus step(long cycleBudget) {
        return slice(cycleBudget, true);
    }

    private VmStatus slice(long cycleBudget, boolean step) {
        // Recorded before the view is reset, so the entry holds where the live VM stood when this
        // slice began.
        record();
        view = -1;
        viewed = null;
        lastStop = Stop.NONE;
        stepping = step;
        // Outside any statement (the generated entry), a step stops at the first one whatever the mode.
        stepDepth = vm.program().lineAt(vm.pc()).isPresent() ? vm.frames().size() : Integer.MAX_VALUE;
        VmStatus status = vm.run(cycleBudget);
        // Cleared so a later run slice ignores the step rules and stops only at breakpoints.
        stepping = false;
        return status;
    }

    @Override
    public boolean stopAt(Vm at, int pc) {
        if (stepping) {
            int depth = at.frames().size();
            // STEP_INTO stops at any next statement, STEP_OVER at the same depth or shallower, and
            // STEP_OUT only shallower, or anywhere when the step began outside a statement.
            boolean reached = switch (mode) {
                case STEP_INTO -> true;
                case STEP_OVER -> depth <= stepDepth;
                case STEP_OUT -> depth < stepDepth || stepDepth == Integer.MAX_VALUE;
            };
            if (reached) {
                lastStop = Stop.STEP;
                return true;
            }
        }
        // Saves the line lookup on every statement when no breakpoint is set.
        if (breakpoints.isEmpty()) return false;
        Optional<Program.Line> line = at.program().lineAt(pc);
        // Must pack the key exactly as toggleBreakpoint does, or set breakpoints never match.
        if (line.isPresent() && breakpoints.contains((long) line.get().sourceId() << 32 | line.get().line())) {
            lastStop = Stop.BREAKPOINT;
            return true;
        }
        return false;
    }

    /** Whether the VM is held at a breakpoint or after a step. */
    public boolean stopped() {
        return vm.status() == VmStatus.STOPPED;
    }

    public Stop lastStop() {
        return lastStop;
    }

    /** Switches slow mode, where each stop asks for the next step; answers the new state. */
    public boolean toggleSlow() {
        slow = !slow;
        return slow;
    }

    public boolean slow() {
        return slow;
    }

    /** Records the loop the VM is in after {@code ticks} ticks without a pause. */
    public void overheated(int ticks) {
        int pc = vm.pc();
        Program program = vm.program();
        // Prefers the whole loop; failing that, the single line at pc; with no line there, no span
        // is recorded.
        loop = program.loopAt(pc)
            .map(l -> new LoopSpan(l.sourceId(), l.fromLine(), l.toLine(), ticks))
            .or(() -> program.lineAt(pc).map(l -> new LoopSpan(l.sourceId(), l.line(), l.line(), ticks)))
            .orElse(null);
    }

    /** The overheated loop, once the watchdog caught one. */
    public Optional<LoopSpan> loop() {
        return Optional.ofNullable(loop);
    }

    /** Takes a keyframe at the next slice if it fits {@code maxBytes}; 0 disarms. */
    public void armKeyframe(long maxBytes) {
        armed = maxBytes;
    }

    private void record() {
        byte[] keyframe = null;
        if (armed > 0) {
            byte[] state = vm.snapshot();
            if (state.length <= armed) keyframe = state;
            // An arm buys one attempt: it is spent even when the state is too large and no
            // keyframe is kept.
            armed = 0;
        }
        Optional<Program.Line> line = vm.program().lineAt(vm.pc());
        List<Vm.Frame> frames = vm.frames();
        // The last frame is the innermost, the one now running; with no frames the name is empty.
        String function = frames.isEmpty() ? "" : vm.program().functions().get(frames.getLast().function()).name();
        // Drops the oldest so at most HISTORY entries are kept; slice resets the view first, so no
        // viewed index is shifted.
        if (history.size() == HISTORY) history.removeFirst();
        history.add(new Entry(vm.cycles(), function, line.map(Program.Line::sourceId).orElse(-1),
            line.map(Program.Line::line).orElse(0), keyframe));
    }

    public List<Entry> history() {
        return List.copyOf(history);
    }

    /** The viewed history entry, or -1 for the live VM. */
    public int viewIndex() {
        return view;
    }

    /**
     * Views the restorable entry {@code steps} back from the viewed one.
     *
     * @throws IllegalStateException when there is no such entry
     */
    public void rewind(int steps) {
        move(-steps);
    }

    /**
     * Views the restorable entry {@code steps} on from the viewed one, or the live VM past the
     * last.
     *
     * @throws IllegalStateException when already live
     */
    public void forward(int steps) {
        move(steps);
    }

    private void move(int steps) {
        // Forward from the live state has nowhere to go.
        if (steps > 0 && view < 0) throw new IllegalStateException("already at the live state");
        // From the live state, the first step back lands on the last entry.
        int at = view < 0 ? history.size() : view;
        int direction = Integer.signum(steps);
        // Only restorable entries count as steps; others are passed over. With keyframes at
        // entries 1 and 3 of five, rewind(1) from live views 3 and rewind(2) views 1.
        for (int left = Math.abs(steps); left > 0; ) {
            at += direction;
            // Walking past the newest entry returns to the live VM.
            if (at >= history.size()) {
                at = -1;
                break;
            }
            // Throws before view changes, so a failed rewind leaves the current view in place.
            if (at < 0) throw new IllegalStateException("no earlier keyframe");
            if (history.get(at).restorable()) left--;
        }
        if (at == -1) {
            view = -1;
            viewed = null;
            return;
        }
        // A scratch VM with a host that discards output and has no input; it is only read, never
        // run.
        Vm scratch = Vm.restore(vm.program(), vm.options(), Silent.HOST, history.get(at).keyframe());
        view = at;
        viewed = scratch;
    }

    /** The VM inspection reads: the viewed keyframe's, or the live one. */
    public Vm inspected() {
        return viewed != null ? viewed : vm;
    }

    /** Where the inspected VM is. */
    public Optional<Program.Line> position() {
        Vm at = inspected();
        return at.program().lineAt(at.pc());
    }

    /** The inspected VM's call frames, the entry first, with their locals in scope. */
    public List<StackFrame> frames() {
        Vm at = inspected();
        Program program = at.program();
        List<Vm.Frame> frames = at.frames();
        List<StackFrame> shown = new ArrayList<>();
        for (int i = 0; i < frames.size(); i++) {
            Vm.Frame frame = frames.get(i);
            // A caller stands at its call, just before where it resumes.
            int pc = i + 1 < frames.size() ? frames.get(i + 1).returnPc() - 1 : at.pc();
            Program.Function function = program.functions().get(frame.function());
            Optional<Program.Line> line = program.lineAt(pc);
            List<Variable> locals = new ArrayList<>();
            for (Program.Variable local : function.locals()) {
                // A local is in scope only for pc in [fromPc, toPc), so ones not yet declared or
                // already out of block are hidden.
                if (pc >= local.fromPc() && pc < local.toPc()) {
                    // Local addresses are relative to the frame base; globals use theirs as they
                    // stand.
                    locals.add(variable(at, local, frame.base() + local.address(), false));
                }
            }
            shown.add(new StackFrame(function.name(), line.map(Program.Line::sourceId).orElse(-1),
                line.map(Program.Line::line).orElse(0), locals));
        }
        return shown;
    }

    /** The inspected VM's globals. */
    public List<Variable> globals() {
        Vm at = inspected();
        return at.program().globals().stream().map(g -> variable(at, g, g.address(), true)).toList();
    }

    /** How many times each function was called, for those called at least once, in program order. */
    public Map<String, Integer> calls() {
        Vm at = inspected();
        int[] counts = at.calls();
        Map<String, Integer> calls = new LinkedHashMap<>();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) calls.put(at.program().functions().get(i).name(), counts[i]);
        }
        return calls;
    }

    private static Variable variable(Vm at, Program.Variable v, int address, boolean global) {
        Program.Type type = v.type();
        String key = null;
        List<String> arguments = List.of();
        if (type.kind() == Program.Kind.POINTER) {
            // The pointer's value is read from the variable itself; that is the address being
            // described.
            int target = at.read32Quiet(address);
            Target found = target(at, target);
            key = found.key();
            arguments = found.arguments();
        }
        return new Variable(v.name(), type.spelling(), value(at, type, address, 0),
            at.initialised(address, type.size()), key, arguments, global);
    }

    private record Target(String key, List<String> arguments) {
    }

    /** What {@code address} points to, as a message key and its arguments. */
    private static Target target(Vm at, int address) {
        if (address == 0) return new Target("debug.target.null", List.of());
        // Addresses under NULL_GUARD or past RAM can point to no variable.
        if (address < Program.NULL_GUARD || address >= at.options().ramBytes()) {
            return new Target("debug.target.invalid", List.of(Integer.toString(address)));
        }
        Program program = at.program();
        // Globals are searched first, then frames innermost first, so a pointer into the current
        // frame names its local.
        for (Program.Variable g : program.globals()) {
            Optional<Target> found = inside(g, g.address(), address);
            if (found.isPresent()) return found.get();
        }
        List<Vm.Frame> frames = at.frames();
        for (int i = frames.size() - 1; i >= 0; i--) {
            Vm.Frame frame = frames.get(i);
            for (Program.Variable local : program.functions().get(frame.function()).locals()) {
                Optional<Target> found = inside(local, frame.base() + local.address(), address);
                if (found.isPresent()) return found.get();
            }
        }
        return new Target("debug.target.memory", List.of(Integer.toString(address)));
    }

    private static Optional<Target> inside(Program.Variable v, int start, int address) {
        Program.Type type = v.type();
        // A zero-size variable still claims its own start address.
        if (address < start || address >= start + Math.max(1, type.size())) return Optional.empty();
        if (type.kind() == Program.Kind.ARRAY && type.element() != null && type.element().size() > 0) {
            // With 4-byte elements, an address 10 bytes in is element 2.
            int index = (address - start) / type.element().size();
            return Optional.of(new Target("debug.target.element", List.of(v.name(), Integer.toString(index))));
        }
        return Optional.of(new Target("debug.target.variable", List.of(v.name())));
    }

    /** The value at {@code address} shown as its type reads. */
    private static String value(Vm at, Program.Type type, int address, int depth) {
        return switch (type.kind()) {
            case INT -> Integer.toString(at.read32Quiet(address));
            // The low word sits first; masking keeps its sign from spilling into the high word, so
            // low -1 with high 0 reads 4294967295.
            case LONG -> Long.toString(at.read32Quiet(address) & 0xffffffffL | (long) at.read32Quiet(address + 4) << 32);
            case BOOL -> at.read8Quiet(address) != 0 ? "true" : "false";
            case CHAR -> {
                // The byte cast makes chars signed; only printable ASCII (32 to 126) is also shown
                // as a character.
                int c = (byte) at.read8Quiet(address);
                yield c >= 32 && c < 127 ? c + " '" + (char) c + "'" : Integer.toString(c);
            }
            case POINTER -> {
                int target = at.read32Quiet(address);
                yield target == 0 ? "NULL" : "0x" + Integer.toHexString(target);
            }
            case ARRAY -> {
                Program.Type element = type.element();
                if (element == null) yield "{}";
                if (element.kind() == Program.Kind.CHAR) {
                    // Char arrays read as a string, with newlines escaped to keep the value on one
                    // line.
                    yield "\"" + at.readString(address).replace("\n", "\\n") + "\"";
                }
                StringBuilder out = new StringBuilder("{");
                // Shows at most 16 elements, and below three levels of nesting only "...".
                int shown = Math.min(type.length(), 16);
                for (int i = 0; i < shown; i++) {
                    if (i > 0) out.append(", ");
                    out.append(depth > 2 ? "..." : value(at, element, address + i * element.size(), depth + 1));
                }
                yield out.append(type.length() > shown ? ", ...}" : "}").toString();
            }
            case VOID -> "";
        };
    }

    /** A host for viewed keyframes, which never run. */
    private enum Silent implements Vm.Host {
        HOST;

        @Override
        public void output(String text, boolean stderr) {
        }

        @Override
        public Optional<String> readLine() {
            return Optional.empty();
        }

        @Override
        public boolean holdsInput() {
            return false;
        }
    }
}
