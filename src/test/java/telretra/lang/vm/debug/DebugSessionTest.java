package telretra.lang.vm.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import telretra.lang.vm.Asm;
import telretra.lang.vm.Opcode;
import telretra.lang.vm.Program;
import telretra.lang.vm.Vm;
import telretra.lang.vm.VmStatus;
import telretra.lang.vm.VmTest;

class DebugSessionTest {

    /** main: line 2 calls twice(5), line 3 returns 1; twice: line 10 returns n * 2. */
    private static DebugSession session() {
        Asm asm = VmTest.entry();
        asm.begin().line(2).op(Opcode.PUSH, 5).op(Opcode.CALL, 2).op(Opcode.POP)
            .line(3).op(Opcode.PUSH, 1).op(Opcode.RETV).end("main", 0, 0);
        asm.begin().line(10).op(Opcode.LOCAL, 0).op(Opcode.LOAD32).op(Opcode.PUSH, 2).op(Opcode.MUL)
            .op(Opcode.RETV).end("twice", 1, 4, new Program.Variable("n", Program.Type.INT, 0, 0, Integer.MAX_VALUE));
        Program program = asm.program("__telretra_start");
        return new DebugSession(new Vm(program, VmTest.OPTIONS, new VmTest.Console()));
    }

    @Test
    void breakpointsResolveToTheNextLineWithCodeAndToggle() {
        DebugSession debug = session();
        assertEquals(10, debug.toggleBreakpoint(0, 4));
        assertEquals(-1, debug.toggleBreakpoint(0, 11));
        assertEquals(-1, debug.toggleBreakpoint(1, 1));

        assertEquals(VmStatus.STOPPED, debug.run(1000));
        assertEquals(DebugSession.Stop.BREAKPOINT, debug.lastStop());
        List<DebugSession.StackFrame> frames = debug.frames();
        assertEquals(List.of("__telretra_start", "main", "twice"),
            frames.stream().map(DebugSession.StackFrame::function).toList());
        assertEquals(2, frames.get(1).line());
        // n holds the 5 that main pushed and is marked initialised.
        assertEquals(new DebugSession.Variable("n", "int", "5", true, null, List.of(), false),
            frames.get(2).locals().getFirst());
        assertEquals(Map.of("__telretra_start", 1, "main", 1, "twice", 1), debug.calls());

        // Continuing from a breakpoint runs to the end without stopping at it again.
        assertEquals(VmStatus.HALTED, debug.run(1000), "resuming does not stop at the same place again");
        assertEquals(DebugSession.Stop.NONE, debug.lastStop());
    }

    @Test
    void stepsIntoOverAndOut() {
        DebugSession debug = session();
        debug.step(1000);
        // The first step stops on main's first line. The stub that calls main has no line marks.
        assertEquals(2, debug.position().orElseThrow().line());
        assertEquals(DebugSession.Stop.STEP, debug.lastStop());
        debug.step(1000);
        assertEquals(10, debug.position().orElseThrow().line());
        debug.mode(DebugSession.Mode.STEP_OUT);
        debug.step(1000);
        assertEquals(3, debug.position().orElseThrow().line());

        DebugSession over = session();
        over.mode(DebugSession.Mode.STEP_OVER);
        over.step(1000);
        over.step(1000);
        assertEquals(3, over.position().orElseThrow().line());
    }

    @Test
    void historyViewsKeyframesBackAndForth() {
        DebugSession debug = session();
        // Rewinding with no history yet throws.
        assertThrows(IllegalStateException.class, () -> debug.rewind(1));
        debug.step(1000);
        debug.armKeyframe(1 << 20);
        debug.step(1000);
        debug.step(1000);
        // Only the step taken after arming the keyframe leaves a restorable entry.
        assertEquals(List.of(false, true, false), debug.history().stream().map(DebugSession.Entry::restorable).toList());

        debug.rewind(1);
        assertEquals(1, debug.viewIndex());
        assertEquals(2, debug.position().orElseThrow().line());
        assertThrows(IllegalStateException.class, () -> debug.rewind(1));
        debug.forward(1);
        assertEquals(-1, debug.viewIndex());
        assertEquals(3, debug.position().orElseThrow().line());
        assertThrows(IllegalStateException.class, () -> debug.forward(1));
    }

    @Test
    void overheatingRecordsTheLoopAndUninitialisedLocalsShow() {
        DebugSession debug = new DebugSession(new Vm(VmTest.randomLoop(), VmTest.OPTIONS, new VmTest.Console()));
        debug.step(1000);
        // After one step, i has not been stored yet, so it shows as uninitialised.
        assertFalse(debug.frames().get(1).locals().getFirst().initialised());
        debug.run(100);
        debug.overheated(5);
        // The expected span repeats 0, 3 and 5 from randomLoop's loop record, followed by the 5
        // passed to overheated.
        assertEquals(new DebugSession.LoopSpan(0, 3, 5, 5), debug.loop().orElseThrow());
    }
}
