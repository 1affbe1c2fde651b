/*
 * Builds VM programs by hand for tests: code is a flat list of ints, and strings and globals are
 * appended to a growing data image. Functions are delimited by calling begin and end around their
 * code. Line marks, native names and loop records go into side tables, and program packs
 * everything into a Program starting at the named entry.
 */
package telretra.lang.vm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Assembles small programs by hand for the VM tests. */
public final class Asm {
    final List<Integer> code = new ArrayList<>();
    final List<Program.Function> functions = new ArrayList<>();
    final List<String> natives = new ArrayList<>();
    final List<Program.Line> lines = new ArrayList<>();
    final List<Program.Loop> loops = new ArrayList<>();
    final List<Program.Variable> globals = new ArrayList<>();
    /**
     * The image starts with Program.NULL_GUARD zero bytes, so no string or global is placed at
     * address 0.
     */
    byte[] data = new byte[Program.NULL_GUARD];
    private int start;

    /** Places a NUL-terminated string in the data and answers its address. */
    public int string(String text) {
        // The address is the old end of the image. The text and a terminating zero byte, UTF-8
        // encoded, are copied in after it.
        int at = data.length;
        byte[] bytes = (text + "\0").getBytes(StandardCharsets.UTF_8);
        byte[] grown = java.util.Arrays.copyOf(data, at + bytes.length);
        System.arraycopy(bytes, 0, grown, at, bytes.length);
        data = grown;
        return at;
    }

    /** Reserves a zeroed global and answers its address. */
    int global(String name, Program.Type type) {
        int at = data.length;
        // Arrays.copyOf pads with zeros, which is what makes the new global zeroed.
        data = java.util.Arrays.copyOf(data, at + type.size());
        globals.add(new Program.Variable(name, type, at, 0, 0));
        return at;
    }

    public Asm begin() {
        // Only one start is kept, so each begin must be closed by its end before the next begin.
        start = pc();
        return this;
    }

    /** Ends the function begun last. */
    public Asm end(String name, int parameters, int frameSize, Program.Variable... locals) {
        functions.add(new Program.Function(name, start, pc(), parameters, frameSize, List.of(locals)));
        return this;
    }

    public Asm line(int line) {
        // Code from the current pc onward is attributed to the given source line, until the next
        // mark.
        lines.add(new Program.Line(pc(), 0, line));
        return this;
    }

    public Asm op(Opcode op, int... operands) {
        // An opcode is stored as its ordinal, followed inline by its operands.
        code.add(op.ordinal());
        for (int operand : operands) code.add(operand);
        return this;
    }

    public Asm natives(String name, int count) {
        // Each native name gets one index on first use and reuses it afterward. The emitted NATIVE
        // carries that index and the argument count.
        int index = natives.indexOf(name);
        if (index < 0) {
            index = natives.size();
            natives.add(name);
        }
        return op(Opcode.NATIVE, index, count);
    }

    public int pc() {
        return code.size();
    }

    public void patch(int at, int value) {
        // Used to fill in a jump target that was emitted before its destination was known.
        code.set(at, value);
    }

    public Program program(String entry) {
        int index = 0;
        while (!functions.get(index).name().equals(entry)) index++;
        return new Program(code.stream().mapToInt(Integer::intValue).toArray(), data, functions, natives,
            lines, loops, globals, index);
    }
}
