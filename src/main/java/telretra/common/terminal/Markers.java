package telretra.common.terminal;

import java.util.Comparator;
import java.util.List;

import telretra.content.compile.ProgramCompilation;

/** Turns a compile report into the markers of one file. */
public final class Markers {

    private Markers() {}

    /** The report's entries for {@code file}, sorted by position. */
    public static List<Marker> of(ProgramCompilation.Report report, String file) {
        return report.entries().stream()
                .filter(entry -> entry.path().equals(file))
                .map(entry -> new Marker(entry.line(), entry.column(), entry.length(), entry.code(),
                        entry.rendered(), entry.error()))
                .sorted(Comparator.comparingInt(Marker::line).thenComparingInt(Marker::column))
                .toList();
    }
}
