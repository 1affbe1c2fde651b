/*
 * Turns a unit's debugger state into one BlackBoxData snapshot. It reads the inspected VM, the
 * unit's source manager and the debug session, maps each debugger record to its report record, and
 * fills every absent value with the placeholder BlackBoxData documents: -1 for no file, 0 for no
 * line, an empty string for no fault.
 */
package telretra.common.debug;

import java.util.List;
import java.util.Optional;

import telretra.content.exec.VmExecutionUnit;
import telretra.lang.source.SourceFile;
import telretra.lang.source.SourceManager;
import telretra.lang.vm.Program;
import telretra.lang.vm.Vm;
import telretra.lang.vm.debug.DebugSession;

/** Seals a {@link BlackBoxData} from a unit's debugger. */
public final class BlackBoxes {

    private BlackBoxes() {
    }

    /** The report of {@code unit} as its debugger shows it now: the viewed History entry, or live. */
    public static BlackBoxData build(VmExecutionUnit unit, BlackBoxData.Cause cause) {
        DebugSession debugger = unit.debugger();
        Vm vm = debugger.inspected();
        SourceManager manager = unit.sources();
        // Without a source manager no paths are sent, and every History entry then shows "?" as
        // its file.
        List<String> sources = manager == null ? List.of() : manager.files().stream().map(SourceFile::path).toList();
        Optional<Program.Line> at = debugger.position();
        List<BlackBoxData.Frame> frames = debugger.frames().stream()
            .map(f -> new BlackBoxData.Frame(f.function(), f.sourceId(), f.line(),
                f.locals().stream().map(BlackBoxes::variable).toList()))
            .toList();
        List<BlackBoxData.Call> calls = debugger.calls().entrySet().stream()
            .map(e -> new BlackBoxData.Call(e.getKey(), e.getValue())).toList();
        List<BlackBoxData.TraceEntry> trace = debugger.history().stream()
            .map(e -> new BlackBoxData.TraceEntry(
                (e.sourceId() >= 0 && e.sourceId() < sources.size() ? sources.get(e.sourceId()) : "?")
                    + ":" + e.line() + " " + e.function() + " (" + e.cycles() + ")",
                e.restorable()))
            .toList();
        BlackBoxData.LoopSpan loop = debugger.loop()
            .map(l -> new BlackBoxData.LoopSpan(l.sourceId(), l.from(), l.to(), l.ticks()))
            .orElse(new BlackBoxData.LoopSpan(-1, 0, 0, 0));
        String code = vm.faultCode();
        return new BlackBoxData(cause, code == null ? "" : code, vm.faultDetail(),
            at.map(Program.Line::sourceId).orElse(-1), at.map(Program.Line::line).orElse(0), sources,
            frames, debugger.globals().stream().map(BlackBoxes::variable).toList(),
            new BlackBoxData.Counters(vm.cycles(), vm.peakMemoryBytes(), calls),
            trace, debugger.viewIndex(), loop, debugger.breakpoints().stream().sorted()
                .map(key -> new BlackBoxData.Breakpoint((int) (key >>> 32), (int) (long) key)).toList());
    }

    private static BlackBoxData.Variable variable(DebugSession.Variable v) {
        String key = v.targetKey();
        // A null target key becomes "" and initialised is inverted into uninitialised.
        return new BlackBoxData.Variable(v.name(), v.type(), v.value(), !v.initialised(),
            key == null ? "" : key, v.targetArguments(), v.global());
    }
}
