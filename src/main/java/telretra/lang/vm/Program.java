package telretra.lang.vm;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * A compiled program in bytecode format {@value #FORMAT}: the code, the initial image of the
 * global memory, the function table, the natives it calls and the debug information (line
 * table, variables, loop spans).
 */
public final class Program {
    /** The bytecode format this VM runs and snapshots carry. */
    public static final int FORMAT = 2;
    /** The first bytes of memory, never valid to read or write, so that 0 is the null pointer. */
    public static final int NULL_GUARD = 4;

    private final int[] code;
    private final byte[] data;
    private final List<Function> functions;
    private final List<String> natives;
    private final List<Line> lines;
    private final List<Loop> loops;
    private final List<Variable> globals;
    private final int entry;
    private final BitSet statements = new BitSet();
    private final long fingerprint;

    /**
     * @param code the instruction words
     * @param data the initial memory image, from address 0 to the end of the globals
     * @param functions the function table, each with its code range
     * @param natives the names of the natives the code calls, by native index
     * @param lines the line table, sorted by pc; each entry starts a statement
     * @param loops the loops' code ranges and line spans
     * @param globals the global variables, by absolute address
     * @param entry the index of the function the program starts in
     */
    public Program(int[] code, byte[] data, List<Function> functions, List<String> natives,
            List<Line> lines, List<Loop> loops, List<Variable> globals, int entry) {
        // Arrays are copied in, so later changes by the caller cannot alter what the fingerprint
        // was taken over.
        this.code = code.clone();
        // Data shorter than the guard is padded to it, so the stack top starts past the null guard
        // even when there are no globals.
        this.data = data.length < NULL_GUARD ? new byte[NULL_GUARD] : data.clone();
        this.functions = List.copyOf(functions);
        this.natives = List.copyOf(natives);
        this.lines = List.copyOf(lines);
        this.loops = List.copyOf(loops);
        this.globals = List.copyOf(globals);
        this.entry = entry;
        // Taken from the argument list. Each line entry's pc marks a statement start, which the
        // probe in Vm.run is asked at.
        lines.forEach(line -> statements.set(line.pc()));
        // Runs last, once every field it reads has been set.
        this.fingerprint = fingerprintOf();
    }

    /** How a debugger shows a value. */
    public enum Kind { INT, LONG, CHAR, BOOL, POINTER, ARRAY, VOID }

    /** A type as the debugger needs it: its spelling, size and, for an array, its elements. */
    public record Type(Kind kind, String spelling, int size, @Nullable Type element, int length) {
        public static final Type INT = scalar(Kind.INT, "int", 4);

        public static Type scalar(Kind kind, String spelling, int size) {
            return new Type(kind, spelling, size, null, 0);
        }
    }

    /**
     * A variable: a global at an absolute {@code address}, or a local at an offset from its
     * frame's base, in scope for {@code fromPc <= pc < toPc}.
     */
    public record Variable(String name, Type type, int address, int fromPc, int toPc) {
    }

    /**
     * A function: its code in {@code [entry, end)}, its parameter count, its frame size in bytes
     * and its locals, the parameters first (a call stores its arguments there).
     */
    public record Function(String name, int entry, int end, int parameters, int frameSize,
            List<Variable> locals) {
    }

    /** A line table entry: the statement starting at {@code pc} is on this line. */
    public record Line(int pc, int sourceId, int line) {
    }

    /** A loop: its code in {@code [fromPc, toPc)} and its lines. */
    public record Loop(int fromPc, int toPc, int sourceId, int fromLine, int toLine) {
    }

    public int[] code() {
        return code;
    }

    public byte[] data() {
        return data;
    }

    public List<Function> functions() {
        return functions;
    }

    public List<String> natives() {
        return natives;
    }

    public List<Line> lines() {
        return lines;
    }

    public List<Variable> globals() {
        return globals;
    }

    public int entry() {
        return entry;
    }

    /** A hash of everything that shapes execution; a snapshot only restores into the same one. */
    public long fingerprint() {
        return fingerprint;
    }

    /** The index of the named function, or -1. */
    public int functionIndex(String name) {
        for (int i = 0; i < functions.size(); i++) {
            if (functions.get(i).name().equals(name)) return i;
        }
        return -1;
    }

    /** The function whose code holds {@code pc}, or -1. */
    public int functionAt(int pc) {
        // The first function whose range holds pc wins.
        for (int i = 0; i < functions.size(); i++) {
            Function f = functions.get(i);
            if (pc >= f.entry() && pc < f.end()) return i;
        }
        return -1;
    }

    /** Whether a statement starts at {@code pc}. */
    public boolean isStatementStart(int pc) {
        return statements.get(pc);
    }

    /** The line of the statement holding {@code pc}, if any. */
    public Optional<Line> lineAt(int pc) {
        // Binary search for the last entry with pc <= the given pc, which needs lines sorted by
        // pc. With entries at 0, 5 and 9 and a pc of 7, high ends on the entry at 5.
        int low = 0;
        int high = lines.size() - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (lines.get(middle).pc() <= pc) low = middle + 1;
            else high = middle - 1;
        }
        if (high < 0) return Optional.empty();
        Line found = lines.get(high);
        // A line entry of another function does not cover this pc.
        int function = functionAt(pc);
        // A pc outside every function keeps the entry found.
        return function >= 0 && functionAt(found.pc()) != function ? Optional.empty() : Optional.of(found);
    }

    /** The innermost loop holding {@code pc}, if any. */
    public Optional<Loop> loopAt(int pc) {
        // The smallest span counts as innermost. Of equal spans, the first listed wins.
        Loop found = null;
        for (Loop loop : loops) {
            if (pc >= loop.fromPc() && pc < loop.toPc()
                    && (found == null || loop.toPc() - loop.fromPc() < found.toPc() - found.fromPc())) {
                found = loop;
            }
        }
        return Optional.ofNullable(found);
    }

    private long fingerprintOf() {
        // These are the FNV-1a 64-bit offset basis and prime, fed a whole int per step. The line
        // table, loops and globals are debug information and are left out.
        long hash = 0xcbf29ce484222325L;
        for (int word : code) hash = mix(hash, word);
        // Bytes are sign-extended to int before mixing.
        for (byte b : data) hash = mix(hash, b);
        for (Function f : functions) {
            for (byte b : f.name().getBytes(StandardCharsets.UTF_8)) hash = mix(hash, b);
            hash = mix(mix(mix(hash, f.entry()), f.parameters()), f.frameSize());
        }
        for (String n : natives) {
            for (byte b : n.getBytes(StandardCharsets.UTF_8)) hash = mix(hash, b);
        }
        // FORMAT is mixed in, so a format change alone makes older snapshots refuse to restore.
        return mix(mix(hash, entry), FORMAT);
    }

    private static long mix(long hash, int value) {
        // The multiplication wraps modulo 2^64.
        return (hash ^ value) * 0x100000001b3L;
    }
}
