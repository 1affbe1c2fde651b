package telretra.lang.vm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * Runs a {@link Program}: an interpreter with an explicit operand stack and call frames over a
 * byte-addressed memory of {@link VmOptions#ramBytes()} bytes, so that it can stop after any
 * instruction, suspend inside an expression at a {@code bot_*} call and write its whole state to
 * bytes. Memory holds the globals from address 0 and the frames above them; every frame takes
 * {@link #FRAME_OVERHEAD} bytes besides its locals.
 */
public final class Vm {
    /** The bytes each call frame takes besides its locals (the saved return address and base). */
    public static final int FRAME_OVERHEAD = 8;
    /**
     * The cap on the operand stack, and on the counts a snapshot may carry.
     */
    static final int MAX_OPERANDS = 1 << 16;
    private static final int MAGIC = 0x54564d32;

    private final Program program;
    private final VmOptions options;
    private final Host host;
    private final int[] code;
    private byte[] memory;
    private final BitSet initialised = new BitSet();
    private long[] operands = new long[64];
    private int sp;
    private final List<Frame> frames = new ArrayList<>();
    private final int[] calls;
    private int pc;
    /**
     * The end of the live stack, which holds the globals and every frame's overhead and locals.
     */
    private int top;
    /**
     * The highest byte ever written or reserved for a frame. It never shrinks, and a snapshot
     * saves memory up to here.
     */
    private int extent;
    private VmStatus status = VmStatus.RUNNING;
    private long cycles;
    /**
     * The highest top ever reached.
     */
    private long peak;
    private int exitCode;
    private @Nullable String faultCode;
    private String faultDetail = "";
    private @Nullable BotCall pending;
    long random;
    /**
     * The unread rest of the current input line, newline included. It is null before any line is
     * read.
     */
    @Nullable String input;
    /**
     * Lines fetched during the current native call, used to rebuild the input if the call has to
     * wait.
     */
    private final StringBuilder fetched = new StringBuilder();
    private int consoleBytes;
    private boolean consoleDropped;
    private @Nullable Probe probe;

    /** Where the program's console goes and its input comes from. */
    public interface Host {
        /** Text the program wrote, to {@code stderr} or stdout. */
        void output(String text, boolean stderr);

        /** The next input line, if one is waiting. */
        Optional<String> readLine();

        /** Whether a read with no line waiting should wait rather than see the end of input. */
        boolean holdsInput();
    }

    /** Asked before each statement starts; answering true stops the VM there. */
    public interface Probe {
        /**
         * Asked only at statement starts, and never before the first instruction of a run.
         */
        boolean stopAt(Vm vm, int pc);
    }

    /** A {@code bot_*} call the program is suspended in. String arguments are addresses. */
    public record BotCall(String function, long[] arguments) {
    }

    /** A call frame: its function, its base address and where the caller resumes. */
    public record Frame(int function, int base, int returnPc, int operandBase) {
    }

    /** A VM at the start of the program's entry function. */
    public Vm(Program program, VmOptions options, Host host) {
        this(program, options, host, false);
        // The globals image must fit in RAM before the entry frame can go above it.
        if (program.data().length > options.ramBytes()) {
            fault("fault.out_of_memory", "the globals need " + program.data().length + " bytes");
            return;
        }
        // The -1 is never used as a pc, because leaving the last frame halts instead.
        enter(program.entry(), new long[0], -1);
    }

    private Vm(Program program, VmOptions options, Host host, boolean restored) {
        this.program = program;
        this.options = options;
        this.host = host;
        this.code = program.code();
        this.calls = new int[program.functions().size()];
        byte[] data = program.data();
        // Memory grows on demand in reserve, up to ramBytes, so a small program never allocates
        // the whole of RAM.
        this.memory = Arrays.copyOf(data, Math.max(data.length, 256));
        // The globals' initial image counts as written, while frames start out unwritten.
        this.initialised.set(0, data.length);
        this.top = data.length;
        this.extent = data.length;
        this.peak = data.length;
        this.random = options.seed();
    }

    public Program program() {
        return program;
    }

    public VmOptions options() {
        return options;
    }

    public VmStatus status() {
        return status;
    }

    /** Cycles spent since the program started; one per instruction. */
    public long cycles() {
        return cycles;
    }

    /** The most memory the globals and the stack have taken together. */
    public long peakMemoryBytes() {
        return peak;
    }

    public int exitCode() {
        return exitCode;
    }

    public @Nullable String faultCode() {
        return faultCode;
    }

    /** What went wrong, in plain words; empty without a fault. */
    public String faultDetail() {
        return faultDetail;
    }

    /** The {@code bot_*} call the program is suspended in, while {@link VmStatus#BLOCKED}. */
    public @Nullable BotCall pendingCall() {
        return pending;
    }

    /** Whether console output went past the console limit and was dropped. */
    public boolean consoleDropped() {
        return consoleDropped;
    }

    public int pc() {
        return pc;
    }

    /** The call frames, the entry first. */
    public List<Frame> frames() {
        return List.copyOf(frames);
    }

    /** How many times each function (by index) was called. */
    public int[] calls() {
        return calls.clone();
    }

    public void setProbe(@Nullable Probe probe) {
        this.probe = probe;
    }

    /**
     * Runs until {@code cycleBudget} cycles are spent or the program blocks, waits, stops or ends.
     * A stopped or input-waiting VM goes on from where it was.
     */
    public VmStatus run(long cycleBudget) {
        // A blocked, halted or faulted VM executes nothing here.
        if (status == VmStatus.STOPPED || status == VmStatus.AWAITING_INPUT) {
            status = VmStatus.RUNNING;
        }
        long limit = cycles + cycleBudget;
        long start = cycles;
        while (status == VmStatus.RUNNING && cycles < limit) {
            // The probe is not asked before the first instruction of a run, so going on from a
            // stop does not stop again at the same statement.
            if (probe != null && cycles != start && program.isStatementStart(pc) && probe.stopAt(this, pc)) {
                status = VmStatus.STOPPED;
                break;
            }
            execute();
        }
        return status;
    }

    /** Ends a {@code bot_*} call: the program goes on with {@code result} as its value. */
    public void resume(long result) {
        if (status != VmStatus.BLOCKED) throw new IllegalStateException("no call is pending");
        // The bot call's arguments were popped when it blocked. The result takes their place as
        // the value of the call expression.
        pending = null;
        push(result);
        status = VmStatus.RUNNING;
    }

    /**
     * Starts a call of the named user function with {@code arguments}, on an empty stack; the
     * program then halts with the function's result as its exit code. False when there is no
     * such function taking that many arguments.
     */
    public boolean call(String function, long... arguments) {
        int index = program.functionIndex(function);
        if (index < 0 || program.functions().get(index).parameters() != arguments.length) return false;
        // Only the stacks reset. Global values, written marks, cycles, call counts and console
        // totals carry over from earlier runs.
        frames.clear();
        sp = 0;
        pending = null;
        faultCode = null;
        faultDetail = "";
        top = program.data().length;
        status = VmStatus.RUNNING;
        // This still returns true when entering faults at once on stack overflow, so check status.
        enter(index, arguments, -1);
        return true;
    }

    private void execute() {
        cycles++;
        int at = pc;
        Opcode op = Opcode.of(code[at]);
        // pc moves past the operands first, so a jump overwrites it and CALL records the next
        // instruction as its return point.
        pc = at + 1 + op.operands();
        switch (op) {
            case PUSH -> push(code[at + 1]);
            // The low word is masked so its sign cannot spill into the high word: high 0 with low
            // -1 pushes 4294967295.
            case PUSHL -> push((long) code[at + 1] << 32 | code[at + 2] & 0xffffffffL);
            case LOCAL -> push(frames.getLast().base() + code[at + 1]);
            case POP -> pop();
            case DUP -> push(peek());
            // read8 is unsigned and the cast sign-extends, so the byte 0xff loads as -1 here and
            // as 255 under LOADU8.
            case LOAD8 -> push((byte) read8(address()));
            case LOADU8 -> push(read8(address()) & 0xff);
            case LOAD32 -> push(read32(address()));
            case LOAD64 -> push(read64(address()));
            case STORE8, STORE32, STORE64 -> {
                // The value is on top, with the address under it.
                long value = pop();
                int size = op == Opcode.STORE8 ? 1 : op == Opcode.STORE32 ? 4 : 8;
                // A write that faults is skipped, but the value is still pushed. The run loop ends
                // once status is FAULTED.
                write(address(), size, value);
                push(value);
            }
            case INCR -> {
                int address = address();
                int size = code[at + 1];
                // Size 1 is read signed and wrapped back to a byte, and size 4 to an int; any
                // other size is handled as 8. For example, the byte 127 with delta 1 stores -128,
                // and with post 1 the instruction pushes 127.
                long old = size == 1 ? (byte) read8(address) : size == 4 ? read32(address) : read64(address);
                long sum = old + code[at + 2];
                long now = size == 1 ? (byte) sum : size == 4 ? (int) sum : sum;
                write(address, size, now);
                push(code[at + 3] == 1 ? old : now);
            }
            case COPY -> {
                // The source is on top, with the destination under it.
                int source = address();
                int target = address();
                int count = code[at + 1];
                // Copies forward one byte at a time and stops at the first fault.
                for (int i = 0; i < count && status == VmStatus.RUNNING; i++) {
                    write(target + i, 1, read8(source + i));
                }
                push(target);
            }
            case ADD, SUB, MUL, DIV, MOD, AND, OR, XOR, SHL, SHR, EQ, NE, LT, LE, GT, GE,
                ADDL, SUBL, MULL, DIVL, MODL, SHLL, SHRL -> binary(op);
            // Wraps like an int, so negating -2147483648 gives -2147483648.
            case NEG -> push((int) -pop());
            case NEGL -> push(-pop());
            // Works on all 64 bits. A sign-extended int stays sign-extended, so ~5 is -6.
            case NOT -> push(~pop());
            case LNOT -> push(pop() == 0 ? 1 : 0);
            case TOINT -> push((int) pop());
            case TOCHAR -> push((byte) pop());
            case TOBOOL -> push(pop() != 0 ? 1 : 0);
            case CHECK -> {
                long index = peek();
                // Compared as a long, so a negative index, or one past 2^31, faults instead of
                // wrapping.
                if (index < 0 || index >= code[at + 1]) {
                    fault("fault.bounds", "index " + index + " is outside an array of " + code[at + 1]);
                }
            }
            case JMP -> pc = code[at + 1];
            case JZ -> {
                if (pop() == 0) pc = code[at + 1];
            }
            case JNZ -> {
                if (pop() != 0) pc = code[at + 1];
            }
            case CALL -> {
                int function = code[at + 1];
                // Arguments pop in push order, so the first argument is the deepest.
                long[] arguments = popArguments(program.functions().get(function).parameters());
                enter(function, arguments, pc);
            }
            case NATIVE -> callNative(at, code[at + 1], code[at + 2]);
            // RET passes 0, so a RET out of the entry frame halts with exit code 0.
            case RET, RETV -> leave(op == Opcode.RETV ? pop() : 0, op == Opcode.RETV);
            case HALT -> halt(pop());
        }
    }

    private void binary(Opcode op) {
        // The right operand is on top, so b pops first: SUB gives a - b and LT gives a < b.
        long b = pop();
        long a = pop();
        // Checked before the switch, so a zero divisor faults and pushes nothing.
        if ((op == Opcode.DIV || op == Opcode.MOD || op == Opcode.DIVL || op == Opcode.MODL) && b == 0) {
            fault("fault.div_zero", "division by zero");
            return;
        }
        push(switch (op) {
            case ADD -> (int) (a + b);
            case SUB -> (int) (a - b);
            case MUL -> (int) (a * b);
            // The sign-extended longs divide and the result is truncated: -2147483648 / -1 gives
            // 2147483648, which truncates back to -2147483648.
            case DIV -> (int) (a / b);
            case MOD -> (int) (a % b);
            // An int shift uses only the low 5 bits of b, so 1 << 33 gives 2.
            case SHL -> (int) a << b;
            case SHR -> (int) a >> b;
            case ADDL -> a + b;
            case SUBL -> a - b;
            case MULL -> a * b;
            case DIVL -> a / b;
            case MODL -> a % b;
            case SHLL -> a << b;
            case SHRL -> a >> b;
            // No truncation is needed, because sign-extended inputs give a sign-extended result.
            case AND -> a & b;
            case OR -> a | b;
            case XOR -> a ^ b;
            case EQ -> a == b ? 1 : 0;
            case NE -> a != b ? 1 : 0;
            case LT -> a < b ? 1 : 0;
            case LE -> a <= b ? 1 : 0;
            case GT -> a > b ? 1 : 0;
            case GE -> a >= b ? 1 : 0;
            default -> throw new IllegalStateException(op.name());
        });
    }

    private long[] popArguments(int count) {
        long[] arguments = Arrays.copyOfRange(operands, sp - count, sp);
        sp -= count;
        return arguments;
    }

    private void enter(int function, long[] arguments, int returnPc) {
        Program.Function callee = program.functions().get(function);
        // The frame's overhead bytes sit just below base.
        int base = top + FRAME_OVERHEAD;
        // Computed as a long, so base + frameSize cannot overflow before the comparison with
        // ramBytes.
        long end = (long) base + callee.frameSize();
        if (end > options.ramBytes()) {
            fault("fault.stack_overflow", "calling " + callee.name() + " needs more than "
                + options.ramBytes() + " bytes of memory");
            // On overflow no frame is added, calls is not counted and pc stays past the CALL.
            return;
        }
        reserve((int) end);
        // Stack memory is reused across calls. Clearing the marks makes the callee's locals, and
        // its overhead bytes, read as unwritten whatever an earlier frame left there.
        initialised.clear(top, (int) end);
        // operandBase lets leave drop whatever the callee leaves on the operand stack.
        frames.add(new Frame(function, base, returnPc, sp));
        top = (int) end;
        extent = Math.max(extent, top);
        peak = Math.max(peak, top);
        calls[function]++;
        // Each parameter takes a word, or two for a long; the locals' offsets say where.
        for (int i = 0; i < arguments.length; i++) {
            Program.Variable parameter = callee.locals().get(i);
            // Written at the parameter's type size, so an int argument takes 4 bytes and a long
            // takes 8.
            write(base + parameter.address(), parameter.type().size(), arguments[i]);
        }
        pc = callee.entry();
    }

    private void leave(long value, boolean hasValue) {
        Frame frame = frames.removeLast();
        // Restores the caller's stack depth before the return value is pushed.
        sp = frame.operandBase();
        // The frame's bytes and written marks stay until the next enter clears them.
        top = frame.base() - FRAME_OVERHEAD;
        if (frames.isEmpty()) {
            halt(value);
            return;
        }
        pc = frame.returnPc();
        if (hasValue) push(value);
    }

    void halt(long code) {
        // The exit code is the low 32 bits of the value.
        exitCode = (int) code;
        status = VmStatus.HALTED;
    }

    /** Ends the program with {@code code}, a fault id, and a plain-words {@code detail}. */
    void fault(String code, String detail) {
        faultCode = code;
        faultDetail = detail;
        status = VmStatus.FAULTED;
    }

    private void callNative(int at, int index, int count) {
        String name = program.natives().get(index);
        // Copied without popping, so a native that must wait for input reruns with its arguments
        // still on the stack.
        long[] arguments = Arrays.copyOfRange(operands, sp - count, sp);
        if (name.startsWith("bot_")) {
            sp -= count;
            pending = new BotCall(name, arguments);
            status = VmStatus.BLOCKED;
            return;
        }
        // The input this call has not yet consumed, kept to rebuild the buffer if the call waits.
        // For example, with "ab" unread and a line "cd" fetched before the call waits, the input
        // becomes "abcd\n".
        String unread = input == null ? "" : input;
        fetched.setLength(0);
        long result = Natives.call(this, name, arguments);
        if (status == VmStatus.AWAITING_INPUT) {
            // The call runs again from the start once a line is there, over the same input.
            input = unread + fetched;
            // The NATIVE instruction reruns, and its rerun costs another cycle.
            pc = at;
            return;
        }
        // For other natives, the arguments pop only once the call has finished.
        sp -= count;
        push(result);
    }

    /** The next input character, -1 at the end of input, or -2 while waiting for a line. */
    int readChar() {
        // A new line is fetched only when the buffer runs dry, and it gets a newline appended.
        if (input == null || input.isEmpty()) {
            Optional<String> line = host.readLine();
            if (line.isPresent()) {
                input = line.get() + "\n";
                fetched.append(input);
            } else if (host.holdsInput()) {
                // Only holdsInput decides between waiting and the end of input.
                status = VmStatus.AWAITING_INPUT;
                return -2;
            } else {
                return -1;
            }
        }
        // This is a UTF-16 char, not a byte.
        char c = input.charAt(0);
        input = input.substring(1);
        return c;
    }

    /** Writes console text, dropping what goes past the console limit. */
    void output(String text, boolean stderr) {
        // stdout and stderr share one limit. Once anything has been dropped, all later output is
        // dropped too.
        if (text.isEmpty() || consoleDropped) return;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int room = options.consoleLimitBytes() - consoleBytes;
        if (bytes.length > room) {
            consoleDropped = true;
            // Keeps as much of the text as fits in the bytes that remain.
            text = new String(bytes, 0, Math.max(0, room), StandardCharsets.UTF_8);
            if (text.isEmpty()) return;
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }
        consoleBytes += bytes.length;
        host.output(text, stderr);
    }

    void push(long value) {
        if (sp == operands.length) {
            // The stack grows by doubling. At MAX_OPERANDS it faults and drops the value.
            if (sp == MAX_OPERANDS) {
                fault("fault.stack_overflow", "the expression stack is full");
                return;
            }
            operands = Arrays.copyOf(operands, sp * 2);
        }
        operands[sp++] = value;
    }

    private long pop() {
        return operands[--sp];
    }

    private int address() {
        // An address is the low 32 bits of the popped value.
        return (int) pop();
    }

    private long peek() {
        return operands[sp - 1];
    }

    /** Whether {@code size} bytes at {@code address} may be read or written; faults if not. */
    boolean check(int address, int size) {
        // After a fault, every access fails without faulting again, so the first fault's code and
        // detail stand.
        if (status == VmStatus.FAULTED) return false;
        // The null guard is tested before the bounds, so addresses 0 to 3 report a null pointer.
        if (address >= 0 && address < Program.NULL_GUARD) {
            fault("fault.null_pointer", "access through a null pointer");
            return false;
        }
        // The sum is a long, so an address near Integer.MAX_VALUE plus size cannot wrap past the
        // test.
        if (address < 0 || (long) address + size > options.ramBytes()) {
            fault("fault.bounds", "address " + address + " is outside the " + options.ramBytes()
                + " bytes of memory");
            return false;
        }
        reserve(address + size);
        return true;
    }

    private void reserve(int end) {
        if (end > memory.length) {
            // Grows to at least double, capped at ramBytes. For example, 256 bytes and an access
            // ending at 300 grow memory to 512.
            memory = Arrays.copyOf(memory, (int) Math.min(options.ramBytes(),
                Math.max(end, (long) memory.length * 2)));
        }
    }

    /** The unsigned byte at {@code address}, or 0 after a fault. */
    public int read8(int address) {
        return check(address, 1) ? memory[address] & 0xff : 0;
    }

    /** The 32-bit word at {@code address}, or 0 after a fault. */
    public int read32(int address) {
        if (!check(address, 4)) return 0;
        // The top byte is left unmasked so it supplies the sign: the bytes ff ff ff ff read as -1.
        return (memory[address] & 0xff) | (memory[address + 1] & 0xff) << 8
            | (memory[address + 2] & 0xff) << 16 | memory[address + 3] << 24;
    }

    /** The unsigned byte at {@code address} for inspection: never faults, 0 outside memory. */
    public int read8Quiet(int address) {
        // Bounded by the allocated array, not by ramBytes, and reads the null guard without
        // faulting.
        return address >= 0 && address < memory.length ? memory[address] & 0xff : 0;
    }

    /** The word at {@code address} for inspection: never faults, 0 outside memory. */
    public int read32Quiet(int address) {
        int value = 0;
        // Starts from the highest byte and shifts down, so the layout is little-endian like
        // read32.
        for (int i = 3; i >= 0; i--) value = value << 8 | read8Quiet(address + i);
        return value;
    }

    /** The long at {@code address}, or 0 after a fault. */
    public long read64(int address) {
        // All 8 bytes are checked first. The low word is masked, or its sign would fill the high
        // half.
        return check(address, 8) ? read32(address) & 0xffffffffL | (long) read32(address + 4) << 32 : 0;
    }

    /** Writes the low {@code size} bytes (1, 4 or 8) of {@code value}. */
    void write(int address, int size, long value) {
        if (!check(address, size)) return;
        // Little-endian: the lowest byte goes to the lowest address.
        for (int i = 0; i < size; i++) memory[address + i] = (byte) (value >> (8 * i));
        initialised.set(address, address + size);
        extent = Math.max(extent, address + size);
    }

    /** Whether every one of {@code size} bytes at {@code address} was written since it was reserved. */
    public boolean initialised(int address, int size) {
        // A size of 0 or less gives true.
        return address >= 0 && initialised.nextClearBit(address) >= address + size;
    }

    /** The NUL-terminated text at {@code address}, read without faulting; at most 4096 bytes. */
    public String readString(int address) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Stops at a NUL, at the end of allocated memory or after 4096 bytes; an address inside
        // the null guard gives an empty string.
        for (int a = address; a >= Program.NULL_GUARD && a < memory.length && bytes.size() < 4096; a++) {
            if (memory[a] == 0) break;
            bytes.write(memory[a]);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Writes {@code text} with its NUL into at most {@code size} bytes at {@code address}. */
    public void writeString(int address, int size, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Leaves a byte for the NUL: size 4 with "hello" writes "hel" and a NUL.
        int count = Math.min(bytes.length, size - 1);
        for (int i = 0; i < count; i++) write(address + i, 1, bytes[i]);
        // A size of 0 writes nothing, not even the NUL.
        if (size > 0) write(address + count, 1, 0);
    }

    /** The VM's whole state; it restores only into a VM of the same program. */
    public byte[] snapshot() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // The field order must match restore field for field. Status goes in as its ordinal,
            // so reordering VmStatus breaks existing snapshots.
            out.writeInt(MAGIC);
            out.writeInt(Program.FORMAT);
            out.writeLong(program.fingerprint());
            out.writeByte(status.ordinal());
            out.writeInt(pc);
            out.writeInt(top);
            out.writeLong(cycles);
            out.writeLong(peak);
            out.writeInt(exitCode);
            out.writeUTF(faultCode == null ? "" : faultCode);
            out.writeUTF(faultDetail);
            out.writeLong(random);
            out.writeBoolean(input != null);
            if (input != null) out.writeUTF(input);
            out.writeInt(consoleBytes);
            out.writeBoolean(consoleDropped);
            out.writeBoolean(pending != null);
            if (pending != null) {
                out.writeUTF(pending.function());
                writeLongs(out, pending.arguments(), pending.arguments().length);
            }
            // Only the live part of the operand stack, up to sp, is written.
            writeLongs(out, operands, sp);
            out.writeInt(frames.size());
            for (Frame frame : frames) {
                out.writeInt(frame.function());
                out.writeInt(frame.base());
                out.writeInt(frame.returnPc());
                out.writeInt(frame.operandBase());
            }
            writeInts(out, calls, calls.length);
            out.writeInt(extent);
            // Bytes past extent were never written, so they are zero and are not saved.
            out.write(memory, 0, extent);
            // BitSet.toByteArray drops trailing zero bytes. Restore clears the set first, so the
            // missing bits read as unwritten.
            byte[] shadow = initialised.get(0, extent).toByteArray();
            out.writeInt(shadow.length);
            out.write(shadow);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * A VM of {@code program} in the state {@code snapshot} holds.
     *
     * @throws IllegalArgumentException for bytes that are not a snapshot of this program
     */
    public static Vm restore(Program program, VmOptions options, Host host, byte[] snapshot) {
        // This constructor enters no frame, and every field it sets is overwritten below.
        Vm vm = new Vm(program, options, host, true);
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(snapshot))) {
            // Magic, format and fingerprint are checked before any state is read.
            if (in.readInt() != MAGIC || in.readInt() != Program.FORMAT) {
                throw new IllegalArgumentException("not a VM snapshot of bytecode format " + Program.FORMAT);
            }
            if (in.readLong() != program.fingerprint()) {
                throw new IllegalArgumentException("the snapshot belongs to another program");
            }
            // An ordinal out of range throws and is reported as damage.
            vm.status = VmStatus.values()[in.readByte()];
            vm.pc = in.readInt();
            vm.top = in.readInt();
            vm.cycles = in.readLong();
            vm.peak = in.readLong();
            vm.exitCode = in.readInt();
            String fault = in.readUTF();
            vm.faultCode = fault.isEmpty() ? null : fault;
            vm.faultDetail = in.readUTF();
            vm.random = in.readLong();
            vm.input = in.readBoolean() ? in.readUTF() : null;
            vm.consoleBytes = in.readInt();
            vm.consoleDropped = in.readBoolean();
            vm.pending = in.readBoolean() ? new BotCall(in.readUTF(), readLongs(in)) : null;
            long[] operands = readLongs(in);
            // At least 64 slots, as in a fresh VM.
            vm.operands = Arrays.copyOf(operands, Math.max(64, operands.length));
            vm.sp = operands.length;
            int frames = in.readInt();
            for (int i = 0; i < frames; i++) {
                vm.frames.add(new Frame(in.readInt(), in.readInt(), in.readInt(), in.readInt()));
            }
            int[] calls = readInts(in);
            // A call table of another length means another function table.
            if (calls.length != vm.calls.length) throw new IllegalArgumentException("the snapshot is damaged");
            System.arraycopy(calls, 0, vm.calls, 0, calls.length);
            vm.extent = in.readInt();
            // The extent must fit this VM's options, which may differ from those in force when the
            // snapshot was taken.
            if (vm.extent > options.ramBytes() || vm.extent < 0) {
                throw new IllegalArgumentException("the snapshot needs more than " + options.ramBytes() + " bytes");
            }
            vm.memory = new byte[Math.max(vm.extent, 256)];
            in.readFully(vm.memory, 0, vm.extent);
            byte[] shadow = new byte[in.readInt()];
            in.readFully(shadow);
            vm.initialised.clear();
            vm.initialised.or(BitSet.valueOf(shadow));
        } catch (IOException | RuntimeException e) {
            // Refusals keep their own message. Anything else, such as a truncated stream or a bad
            // index, is reported as damage.
            if (e instanceof IllegalArgumentException refused) throw refused;
            throw new IllegalArgumentException("the snapshot is damaged", e);
        }
        return vm;
    }

    private static void writeInts(DataOutputStream out, int[] values, int count) throws IOException {
        out.writeInt(count);
        for (int i = 0; i < count; i++) out.writeInt(values[i]);
    }

    private static void writeLongs(DataOutputStream out, long[] values, int count) throws IOException {
        out.writeInt(count);
        for (int i = 0; i < count; i++) out.writeLong(values[i]);
    }

    private static long[] readLongs(DataInputStream in) throws IOException {
        int count = in.readInt();
        // The count is bounded before allocating, so damaged bytes cannot request a huge array.
        if (count < 0 || count > MAX_OPERANDS) throw new IOException("bad count " + count);
        long[] values = new long[count];
        for (int i = 0; i < count; i++) values[i] = in.readLong();
        return values;
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int count = in.readInt();
        // The limit is four times the operand cap, which allows 262144 ints at most.
        if (count < 0 || count > MAX_OPERANDS * 4) throw new IOException("bad count " + count);
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = in.readInt();
        return values;
    }
}
