package telretra.lang.vm;

/**
 * The instructions of bytecode format {@value Program#FORMAT}. Each is one code word followed by
 * {@link #operands()} operand words. Values on the operand stack are 64-bit; int values are kept
 * sign-extended, and the plain arithmetic instructions wrap to 32 bits while those ending in L
 * work on {@code long}. Addresses are byte offsets into the VM's memory, which is little-endian.
 */
public enum Opcode {
    /** Pushes its operand. */
    PUSH(1),
    /** Operands: high and low words. Pushes a long. */
    PUSHL(2),
    /** Pushes the current frame's base address plus its operand. */
    LOCAL(1),
    /**
     * Discards the top value. A store leaves its value on the stack, so a store used as a
     * statement is followed by a POP.
     */
    POP(0),
    DUP(0),
    /** Pops an address and pushes the signed byte there. */
    LOAD8(0),
    /** Pops an address and pushes the unsigned byte there. */
    LOADU8(0),
    /** Pops an address and pushes the 32-bit word there. */
    LOAD32(0),
    /** Pops an address and pushes the long there. */
    LOAD64(0),
    /** Pops a value and an address, stores the low byte and pushes the value back. */
    STORE8(0),
    /** Pops a value and an address, stores the word and pushes the value back. */
    STORE32(0),
    /** Pops a value and an address, stores the long and pushes the value back. */
    STORE64(0),
    /**
     * Operands: size, delta, post. Pops an address, adds delta to the value of that size (1, 4 or 8)
     * and pushes the old value when post is 1, the new one otherwise.
     */
    INCR(3),
    /** Operand: byte count. Pops a source and a destination address, copies, pushes the destination. */
    COPY(1),
    /**
     * These pop b and then a, and push a op b. Results wrap to 32 bits. DIV and MOD fault on a
     * zero divisor, and SHL and SHR use only the low 5 bits of the count.
     */
    ADD(0), SUB(0), MUL(0), DIV(0), MOD(0), NEG(0),
    AND(0), OR(0), XOR(0), SHL(0), SHR(0), NOT(0), LNOT(0),
    /**
     * The long forms keep all 64 bits, and SHLL and SHRL use the low 6 bits of the count.
     */
    ADDL(0), SUBL(0), MULL(0), DIVL(0), MODL(0), NEGL(0), SHLL(0), SHRL(0),
    /**
     * Comparisons are signed over all 64 bits and push 1 or 0.
     */
    EQ(0), NE(0), LT(0), LE(0), GT(0), GE(0),
    /** Truncates to 32 bits (a conversion to int). */
    TOINT(0),
    /** Sign-extends the low byte (a conversion to char). */
    TOCHAR(0),
    /** Turns any non-zero value into 1 (a conversion to bool). */
    TOBOOL(0),
    /** Operand: length. Faults unless 0 <= top < length; leaves the index. */
    CHECK(1),
    /** Operand: target. */
    JMP(1),
    /** Operand: target. Pops a value and jumps when it is zero. */
    JZ(1),
    /** Operand: target. Pops a value and jumps when it is not zero. */
    JNZ(1),
    /** Operand: function index. Pops the arguments into the callee's parameters. */
    CALL(1),
    /** Operands: native index, argument count. */
    NATIVE(2),
    /** Returns without a value. */
    RET(0),
    /** Pops the return value and returns it. */
    RETV(0),
    /** Pops the exit code and halts. */
    HALT(0);

    /**
     * Cached because values() builds a new array on every call, and of() runs once per
     * instruction.
     */
    private static final Opcode[] VALUES = values();
    private final int operands;

    Opcode(int operands) {
        this.operands = operands;
    }

    /** The number of operand words after the opcode. */
    public int operands() {
        return operands;
    }

    /**
     * A code word is the constant's ordinal, so adding or reordering constants changes the meaning
     * of every compiled program.
     */
    static Opcode of(int word) {
        return VALUES[word];
    }
}
