package telretra.editor.model;

import java.util.ArrayList;
import java.util.List;

import telretra.common.debug.BlackBoxData;

/**
 * The History panel: the trace lines of a stop report, the viewed one marked.
 *
 * @param entries the History, oldest first
 * @param viewIndex the entry being viewed, -1 for the live program
 */
public record TraceModel(List<BlackBoxData.TraceEntry> entries, int viewIndex) {

  /**
   * One History line as drawn.
   *
   * @param viewed whether it is the entry being viewed
   * @param restorable whether it can be viewed again
   * @param text the line
   */
  public record Row(boolean viewed, boolean restorable, String text) {
  }

  /** Copies the entries. */
  public TraceModel {
    // List.copyOf makes an unmodifiable copy and rejects null entries.
    entries = List.copyOf(entries);
  }

  /**
   * The History of {@code box}.
   *
   * @param box the stop report
   * @return the panel
   */
  public static TraceModel of(BlackBoxData box) {
    return new TraceModel(box.trace(), box.viewIndex());
  }

  /**
   * At most {@code rows} lines: the newest ones, or those around the viewed entry while the past
   * is viewed.
   *
   * @param rows how many lines fit
   * @return the lines, oldest first
   */
  public List<Row> window(int rows) {
    int size = this.entries.size();
    // A negative `rows` gives no lines, and at most every entry is shown.
    int count = Math.max(0, Math.min(rows, size));
    int end = this.viewIndex < 0 ? size : Math.min(size, Math.max(count, this.viewIndex + 1 + count / 2));
    List<Row> window = new ArrayList<>();
    for (int i = end - count; i < end; i++) {
      BlackBoxData.TraceEntry entry = this.entries.get(i);
      window.add(new Row(i == this.viewIndex, entry.restorable(), entry.text()));
    }
    return window;
  }
}
