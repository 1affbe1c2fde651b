/*
 * Exercises the VM on hand-assembled programs: console output, bot calls that block until resumed,
 * snapshot and restore, faults, input that waits while held, and direct function calls. Every
 * program starts with a stub that calls function 1 and halts with its result. Each test builds
 * code with Asm, runs the VM for a bounded number of cycles, and checks the status it returns
 * along with exit codes, fault codes or printed text.
 */
package telretra.lang.vm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

public class VmTest {

    /** Records the console and serves queued input lines. */
    public static final class Console implements Vm.Host {
        /**
         * Output sent to stderr is marked with a leading "!" so tests can tell the two streams
         * apart.
         */
        public final StringBuilder out = new StringBuilder();
        final Deque<String> lines = new ArrayDeque<>();
        /**
         * While true, the VM is told more input may come, so running out of lines means waiting,
         * not end of input.
         */
        boolean holds;

        @Override
        public void output(String text, boolean stderr) {
            out.append(stderr ? "!" : "").append(text);
        }

        @Override
        public Optional<String> readLine() {
            // An empty queue answers empty.
            return Optional.ofNullable(lines.poll());
        }

        @Override
        public boolean holdsInput() {
            return holds;
        }
    }

    public static final VmOptions OPTIONS = new VmOptions(64 * 1024, 1024, 7);

    /** __telretra_start calls main (function 1) and halts with its value. */
    public static Asm entry() {
        Asm asm = new Asm();
        // The stub becomes function 0, so main must be the next function ended.
        asm.begin().op(Opcode.CALL, 1).op(Opcode.HALT).end("__telretra_start", 0, 0);
        return asm;
    }

    @Test
    void printsAndExits() {
        Asm asm = entry();
        int format = asm.string("%s=%-3d|%03x|%c%%\n");
        int name = asm.string("x");
        // Arguments are pushed in call order. The POP after each native drops the value it
        // returns.
        asm.begin().op(Opcode.PUSH, format).op(Opcode.PUSH, name).op(Opcode.PUSH, 42)
            .op(Opcode.PUSH, 255).op(Opcode.PUSH, 'A').natives("printf", 5).op(Opcode.POP)
            .op(Opcode.PUSH, name).natives("puts", 1).op(Opcode.POP)
            .op(Opcode.PUSH, 3).op(Opcode.RETV).end("main", 0, 0);
        Console console = new Console();
        Vm vm = new Vm(asm.program("__telretra_start"), OPTIONS, console);

        assertEquals(VmStatus.HALTED, vm.run(1000));
        assertEquals(3, vm.exitCode());
        // The format trace: x, 42 left-aligned in three characters, 255 as three-digit hex with
        // leading zeros, the character A, and a literal percent sign. puts adds the second line
        // break.
        assertEquals("x=42 |0ff|A%\nx\n", console.out.toString());
        // One cycle per executed instruction: CALL, five PUSHes, NATIVE, POP, PUSH, NATIVE, POP,
        // PUSH, RETV, and HALT make 14.
        assertEquals(14, vm.cycles());
    }

    @Test
    void botCallSuspendsAndResumesWithItsResult() {
        Asm asm = entry();
        int block = asm.string("stone");
        asm.begin().op(Opcode.PUSH, 10).op(Opcode.PUSH, block).natives("bot_place", 1)
            .op(Opcode.ADD).op(Opcode.RETV).end("main", 0, 0);
        Vm vm = new Vm(asm.program("__telretra_start"), OPTIONS, new Console());

        // bot_place does not finish inside the VM. The run stops BLOCKED with the call and its
        // arguments available to the host.
        assertEquals(VmStatus.BLOCKED, vm.run(1000));
        Vm.BotCall call = vm.pendingCall();
        assertNotNull(call);
        assertEquals("bot_place", call.function());
        assertEquals("stone", vm.readString((int) call.arguments()[0]));
        // Running again before a result is supplied stays blocked and does not advance.
        assertEquals(VmStatus.BLOCKED, vm.run(1000));

        // The supplied result becomes the native's value, so main returns 10 + 1 = 11.
        vm.resume(1);
        assertEquals(VmStatus.HALTED, vm.run(1000));
        assertEquals(11, vm.exitCode());
    }

    /** main: for (i = 0; i < 20; i++) printf("%d ", rand() % 100); return i; with i at frame offset 0. */
    public static Program randomLoop() {
        Asm asm = entry();
        int format = asm.string("%d ");
        asm.begin();
        asm.line(2).op(Opcode.LOCAL, 0).op(Opcode.PUSH, 0).op(Opcode.STORE32).op(Opcode.POP);
        int test = asm.pc();
        // JZ's target is unknown at this point and is emitted as -1, then patched to the loop's
        // exit once that pc exists.
        asm.line(3).op(Opcode.LOCAL, 0).op(Opcode.LOAD32).op(Opcode.PUSH, 20).op(Opcode.LT).op(Opcode.JZ, -1);
        int exit = asm.pc() - 1;
        asm.line(4).op(Opcode.PUSH, format).natives("rand", 0).op(Opcode.PUSH, 100).op(Opcode.MOD)
            .natives("printf", 2).op(Opcode.POP);
        // INCR adds to i in place. The POP drops the value it leaves, and the JMP goes back to the
        // test.
        asm.line(3).op(Opcode.LOCAL, 0).op(Opcode.INCR, 4, 1, 1).op(Opcode.POP).op(Opcode.JMP, test);
        asm.patch(exit, asm.pc());
        asm.loops.add(new Program.Loop(test, asm.pc(), 0, 3, 5));
        asm.line(6).op(Opcode.LOCAL, 0).op(Opcode.LOAD32).op(Opcode.RETV);
        // The frame is four bytes, holding only i at offset 0.
        asm.end("main", 0, 4, new Program.Variable("i", Program.Type.INT, 0, 0, Integer.MAX_VALUE));
        return asm.program("__telretra_start");
    }

    @Test
    void snapshotRestoredMidRunFinishesTheSame() {
        Program program = randomLoop();
        Console whole = new Console();
        Vm straight = new Vm(program, OPTIONS, whole);
        assertEquals(VmStatus.HALTED, straight.run(100_000));

        Console first = new Console();
        Vm vm = new Vm(program, OPTIONS, first);
        // 150 cycles stops the VM partway through the loop, still RUNNING.
        assertEquals(VmStatus.RUNNING, vm.run(150));
        byte[] state = vm.snapshot();
        Console second = new Console();
        Vm restored = Vm.restore(program, OPTIONS, second, state);
        // Snapshotting the restored VM gives the same bytes, so restore brings back everything the
        // snapshot holds.
        assertArrayEquals(state, restored.snapshot());
        assertEquals(VmStatus.HALTED, restored.run(100_000));

        // rand's output is printed, so matching text shows the restored run continues the same
        // random sequence.
        assertEquals(whole.out.toString(), first.out + second.out.toString());
        assertEquals(20, restored.exitCode());
        // The cycle count carries across the snapshot.
        assertEquals(straight.cycles(), restored.cycles());
    }

    @Test
    void restoreRefusesForeignBytes() {
        byte[] other = new Vm(entry().begin().op(Opcode.PUSH, 0).op(Opcode.RETV).end("main", 0, 0)
            .program("__telretra_start"), OPTIONS, new Console()).snapshot();
        Program program = randomLoop();
        assertThrows(IllegalArgumentException.class, () -> Vm.restore(program, OPTIONS, new Console(), other));
        // Both a snapshot from a different program and bytes too short to be a snapshot are
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> Vm.restore(program, OPTIONS, new Console(), new byte[] {1, 2}));
    }

    @Test
    void recursionPastTheRamLimitFaults() {
        Asm asm = entry();
        asm.begin().op(Opcode.PUSH, 1).op(Opcode.CALL, 2).op(Opcode.RETV).end("main", 0, 0);
        // down loads its argument, adds 1 and calls itself with no base case, so only running out
        // of memory can stop it.
        asm.begin().op(Opcode.LOCAL, 0).op(Opcode.LOAD32).op(Opcode.PUSH, 1).op(Opcode.ADD)
            .op(Opcode.CALL, 2).op(Opcode.RETV).end("down", 1, 16, new Program.Variable("n", Program.Type.INT, 0, 0, 99));
        // Only 1024 bytes of memory are given, so the deep recursion overflows quickly.
        Vm vm = new Vm(asm.program("__telretra_start"), new VmOptions(1024, 1024, 0), new Console());

        assertEquals(VmStatus.FAULTED, vm.run(1_000_000));
        assertEquals("fault.stack_overflow", vm.faultCode());
        // Peak use lands just under the limit, so the fault comes from the last frame that does
        // not fit.
        assertTrue(vm.peakMemoryBytes() <= 1024 && vm.peakMemoryBytes() > 1000);
        // Calls per function: the stub once, main once, and down 41 times before the overflow.
        assertEquals(List.of(1, 1, 41), java.util.Arrays.stream(vm.calls()).boxed().toList());
    }

    @Test
    void faultsOnNullDivisionAndBounds() {
        // Loading from address 0 is a null pointer fault. Loading from 1 << 20, far beyond the
        // memory given, is a bounds fault.
        for (var c : List.of(
                List.of(Opcode.PUSH, 0, Opcode.LOAD32, "fault.null_pointer"),
                List.of(Opcode.PUSH, 1 << 20, Opcode.LOAD32, "fault.bounds"))) {
            Asm asm = entry();
            asm.begin().op((Opcode) c.get(0), (Integer) c.get(1)).op((Opcode) c.get(2)).op(Opcode.RETV).end("main", 0, 0);
            Vm vm = new Vm(asm.program("__telretra_start"), OPTIONS, new Console());
            assertEquals(VmStatus.FAULTED, vm.run(100));
            assertEquals(c.get(3), vm.faultCode());
        }
        Asm asm = entry();
        // Dividing 1 by 0 faults instead of throwing in the host.
        asm.begin().op(Opcode.PUSH, 1).op(Opcode.PUSH, 0).op(Opcode.DIV).op(Opcode.RETV).end("main", 0, 0);
        Vm vm = new Vm(asm.program("__telretra_start"), OPTIONS, new Console());
        assertEquals(VmStatus.FAULTED, vm.run(100));
        assertEquals("fault.div_zero", vm.faultCode());
    }

    @Test
    void inputWaitsWhileHeldThenEndsWhenReleased() {
        Asm asm = entry();
        int format = asm.string("%d%c");
        // scanf writes the int to offset 0 and the char to offset 4, and its return value is
        // popped. Then main adds the int, the char and getchar's result.
        asm.begin().op(Opcode.PUSH, format).op(Opcode.LOCAL, 0).op(Opcode.LOCAL, 4).natives("scanf", 3).op(Opcode.POP)
            .op(Opcode.LOCAL, 0).op(Opcode.LOAD32).op(Opcode.LOCAL, 4).op(Opcode.LOAD8).op(Opcode.ADD)
            .natives("getchar", 0).op(Opcode.ADD).op(Opcode.RETV).end("main", 0, 8);
        Console console = new Console();
        console.holds = true;
        Vm vm = new Vm(asm.program("__telretra_start"), OPTIONS, console);

        // No lines are queued and input is held, so scanf waits.
        assertEquals(VmStatus.AWAITING_INPUT, vm.run(100));
        console.lines.add(" 40");
        // The one line satisfies scanf, but getchar finds nothing more and waits while input is
        // held.
        assertEquals(VmStatus.AWAITING_INPUT, vm.run(100), "getchar waits for the next line");
        console.holds = false;
        assertEquals(VmStatus.HALTED, vm.run(100));
        // 40 is the number read. '\n' is what %c took from the end of the line, and -1 is
        // getchar's result once input is released.
        assertEquals(40 + '\n' - 1, vm.exitCode());
    }

    @Test
    void callRunsOneFunctionWithArguments() {
        Asm asm = entry();
        asm.begin().op(Opcode.PUSH, 0).op(Opcode.RETV).end("main", 0, 0);
        asm.begin().op(Opcode.LOCAL, 0).op(Opcode.LOAD32).op(Opcode.LOCAL, 4).op(Opcode.LOAD32).op(Opcode.MUL)
            .op(Opcode.RETV).end("mul", 2, 8, new Program.Variable("a", Program.Type.INT, 0, 0, 99),
                new Program.Variable("b", Program.Type.INT, 4, 0, 99));
        Vm vm = new Vm(asm.program("__telretra_start"), OPTIONS, new Console());

        // call sets up mul with 6 and 7 as its arguments, and running then halts with its result
        // as the exit code.
        assertTrue(vm.call("mul", 6, 7));
        assertEquals(VmStatus.HALTED, vm.run(100));
        assertEquals(42, vm.exitCode());
        // mul takes two parameters, so a call with one argument is refused and returns false.
        assertTrue(!vm.call("mul", 1));
    }
}
