package telretra.content.objective;

import java.util.List;
import java.util.Set;

/**
 * The numbers of one run.
 *
 * @param faults 1 when the program faulted
 * @param usedFeatures the language constructs the program uses
 * @param console the console text, one entry per unit
 * @param cases the function-test results, empty until they are run
 */
public record RunStatistics(
        long cycles,
        long memoryPeakBytes,
        long ticks,
        int faults,
        int sourceLines,
        Set<String> usedFeatures,
        List<SafetyViolation> safetyViolations,
        List<String> console,
        List<CaseResult> cases) {

    /**
     * Copies keep the record unchangeable and reject null elements. Duplicate features collapse in
     * the set.
     */
    public RunStatistics {
        usedFeatures = Set.copyOf(usedFeatures);
        safetyViolations = List.copyOf(safetyViolations);
        console = List.copyOf(console);
        cases = List.copyOf(cases);
    }

    /** The numbers before any function test has run. */
    public RunStatistics(long cycles, long memoryPeakBytes, long ticks, int faults, int sourceLines,
                         Set<String> usedFeatures, List<SafetyViolation> safetyViolations, List<String> console) {
        // Cases start empty, which keeps the FunctionTests objective unmet until withCases
        // supplies results.
        this(cycles, memoryPeakBytes, ticks, faults, sourceLines, usedFeatures, safetyViolations, console, List.of());
    }

    /**
     * Only the cases change; every other number is carried over. This is package-private, so only
     * this package folds results in.
     */
    RunStatistics withCases(List<CaseResult> results) {
        return new RunStatistics(cycles, memoryPeakBytes, ticks, faults, sourceLines, usedFeatures,
                safetyViolations, console, results);
    }

    /** The automaton entered a forbidden or protected region, or built outside the arena ({@code area}). */
    public record SafetyViolation(long tick, long entityId, String region) {
    }

    /** One function-test call and whether it returned what was expected. */
    public record CaseResult(String call, boolean hidden, boolean passed) {
    }
}
