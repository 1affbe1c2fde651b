package telretra.editor.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import telretra.common.debug.BlackBoxData;

/**
 * Aggregates the stop report's counters for the detail panel: cycles consumed, the peak of the
 * guest's in-use memory, and the per-function call tally ranked by how often each was hit.
 *
 * @param cycles cycles consumed
 * @param memoryPeakBytes the peak of the guest's in-use memory
 * @param calls the per-function tally, most called first (ties by name for stability)
 */
public record CountersModel(
    long cycles,
    long memoryPeakBytes,
    List<BlackBoxData.Call> calls
) {
  /** The panel's section heading. */
  public static final String TITLE_KEY = "ui.telretra.debug.counters.title";
  /** The cycles line. */
  public static final String CYCLES_KEY = "ui.telretra.debug.counters.cycles";
  /** The memory peak line. */
  public static final String MEMORY_KEY = "ui.telretra.debug.counters.memory_peak";
  /** The tally's sub-heading. */
  public static final String CALLS_KEY = "ui.telretra.debug.counters.calls";
  /** One tally row, carrying the name and the count. */
  public static final String CALL_KEY = "ui.telretra.debug.counters.call";
  /** The empty tally line. */
  public static final String CALLS_NONE_KEY = "ui.telretra.debug.counters.calls_none";

  /**
   * One drawn line: a catalogue key and its arguments, in the view model's shape.
   *
   * @param key the catalogue key
   * @param arguments the key's arguments, in order
   */
  public record Row(String key, List<String> arguments) {
    /** Copies the arguments: rows are immutable values, like the report's strings. */
    public Row {
      arguments = List.copyOf(arguments);
    }
  }

  /**
   * Creates the model, dropping the generated entry functions from the tally and sorting it, most
   * called first.
   */
  public CountersModel {
    // Entry stubs are dropped. Ties on count are broken by name, so the order is stable: for
    // example a(3), b(3), c(1).
    calls = calls.stream()
        .filter(call -> !call.function().startsWith(CallStackModel.ENTRY_STUB))
        .sorted(
            Comparator
                .comparingInt(BlackBoxData.Call::count)
                .reversed()
                .thenComparing(BlackBoxData.Call::function)
        )
        .toList();
  }

  /**
   * Builds the model from a report's counters.
   *
   * @param box the report
   * @return the model
   */
  public static CountersModel of(final BlackBoxData box) {
    BlackBoxData.Counters counters = box.counters();
    return new CountersModel(
        counters.cycles(),
        counters.memoryPeakBytes(),
        counters.calls()
    );
  }

  /**
   * The rows in draw order: the two scalars, the tally's heading, then one row per function, most
   * called first, or the empty line.
   *
   * @return the rows
   */
  public List<Row> rows() {
    List<Row> rows = new ArrayList<>();
    rows.add(
        new Row(
            CYCLES_KEY,
            List.of(Long.toString(this.cycles))
        )
    );
    rows.add(
        new Row(
            MEMORY_KEY,
            List.of(Long.toString(this.memoryPeakBytes))
        )
    );
    rows.add(new Row(CALLS_KEY, List.of()));
    // An empty tally still shows its heading, followed by the "none" line.
    if (this.calls.isEmpty()) {
      rows.add(new Row(CALLS_NONE_KEY, List.of()));
    }
    for (BlackBoxData.Call call : this.calls) {
      rows.add(
          new Row(
              CALL_KEY,
              List.of(
                  call.function(),
                  Integer.toString(call.count())
              )
          )
      );
    }
    return rows;
  }
}
