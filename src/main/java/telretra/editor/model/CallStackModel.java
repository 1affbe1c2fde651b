package telretra.editor.model;

import java.util.ArrayList;
import java.util.List;

import telretra.common.debug.BlackBoxData;

/**
 * The call stack panel's rows from a stop report, entry glue omitted and order inverted: latest
 * call first, entry frame last. One frame is selected, the latest by default.
 *
 * @param frames the frames, latest first
 * @param sources the source paths, by id
 * @param globals the globals, mirrored into every variables panel
 * @param selected the index of the selected frame
 */
public record CallStackModel(
    List<BlackBoxData.Frame> frames,
    List<String> sources,
    List<BlackBoxData.Variable> globals,
    int selected
) {
  /** The call stack panel's title key. */
  public static final String TITLE_KEY = "ui.telretra.debug.stack.title";
  /** The frame row key. */
  public static final String FRAME_KEY = "ui.telretra.debug.stack.frame";
  /** The generated entry functions' name prefix: their frames are omitted. */
  static final String ENTRY_STUB = "__telretra_";

  /**
   * One drawn frame: the function, its file, the line, and whether it is the selected one.
   *
   * @param function the callee's name
   * @param file the path resolved through {@code sources} (empty out of range)
   * @param line the frame's current line, 1-based
   * @param selected whether this is the selected frame
   */
  public record Row(String function, String file, int line, boolean selected) {
  }

  /** Copies the inputs and clamps the selection to the frames present. */
  public CallStackModel {
    frames = List.copyOf(frames);
    sources = List.copyOf(sources);
    globals = List.copyOf(globals);
    // The selection is clamped so that frames.get(selected) is always valid; with no frames it is
    // 0 and every getter checks for the empty case first.
    selected = frames.isEmpty() ? 0 : Math.clamp(selected, 0, frames.size() - 1);
  }

  /**
   * Builds the panel with the latest frame selected.
   *
   * @param box the stop report
   * @return the panel
   */
  public static CallStackModel of(final BlackBoxData box) {
    List<BlackBoxData.Frame> listed = new ArrayList<>();
    // Latest first, skipping the generated entry functions.
    for (int i = box.frames().size() - 1; i >= 0; i--) {
      BlackBoxData.Frame frame = box.frames().get(i);
      if (!frame.function().startsWith(ENTRY_STUB)) {
        listed.add(frame);
      }
    }
    // The latest frame is selected by default.
    return new CallStackModel(listed, box.sources(), box.globals(), 0);
  }

  /**
   * The rows in display order (latest first), each marked with its selection.
   *
   * @return the rows
   */
  public List<Row> rows() {
    List<Row> rows = new ArrayList<>(this.frames.size());
    for (int i = 0; i < this.frames.size(); i++) {
      BlackBoxData.Frame frame = this.frames.get(i);
      // An out-of-range source id becomes an empty file rather than throwing.
      String file = frame.sourceId() >= 0 && frame.sourceId() < this.sources.size()
          ? this.sources.get(frame.sourceId()) : "";
      rows.add(
          new Row(
              frame.function(),
              file,
              frame.line(),
              i == this.selected
          )
      );
    }
    return rows;
  }

  /**
   * The panel with another frame selected (an index in {@link #rows}); out of range clamps.
   *
   * @param index the row index (display order, latest first)
   * @return the panel
   */
  public CallStackModel select(final int index) {
    return new CallStackModel(
        this.frames,
        this.sources,
        this.globals,
        index
    );
  }

  /**
   * The selected frame's line.
   *
   * @return the line, 1-based, or 0 with no frames
   */
  public int line() {
    return this.frames.isEmpty() ? 0 : this.frames.get(this.selected).line();
  }

  /**
   * The selected frame's file id.
   *
   * @return the id, or -1 with no frames
   */
  public int sourceId() {
    return this.frames.isEmpty() ? -1 : this.frames.get(this.selected).sourceId();
  }

  /**
   * The locals panel for the selected frame, globals mirrored in.
   *
   * @return the panel
   */
  public VariablesModel variables() {
    if (this.frames.isEmpty()) {
      return VariablesModel.of(
          new BlackBoxData.Frame("", 0, 0, List.of()),
          this.globals
      );
    }
    return VariablesModel.of(this.frames.get(this.selected), this.globals);
  }
}
