package telretra.editor.model;

import java.util.ArrayList;
import java.util.List;

import telretra.common.debug.BlackBoxData;

/**
 * The black-box debug view's content: everything the screen draws and announces, built from the
 * stop report alone. Strings go out as translation keys plus arguments; the screen resolves them.
 */
public record BlackBoxModel(BlackBoxData box, CallStackModel stack) {
  /** The view title. */
  public static final String TITLE_KEY = "ui.telretra.blackbox.title";
  /** The controls heading. */
  public static final String CONTROLS_KEY = "ui.telretra.blackbox.controls";
  /** The report heading. */
  public static final String REPORT_KEY = "ui.telretra.blackbox.report";
  /** The History heading. */
  public static final String TRACE_KEY = "ui.telretra.blackbox.trace";
  /** The prefix of the announcement keys: with the cause, they resolve the opened line's key. */
  public static final String OPENED_PREFIX = "ui.telretra.blackbox.opened.";
  /** The narration line form used while browsing the History. */
  public static final String VIEW_KEY = "ui.telretra.blackbox.narration.view";
  /** The edge alert narration key. */
  public static final String EDGE_KEY = "ui.telretra.blackbox.narration.edge";
  /** The hidden-file narration key. */
  public static final String HIDDEN_KEY = "ui.telretra.blackbox.narration.hidden";
  /** The most detail lines shown. */
  static final int DETAIL_ROWS = 12;
  /** The History window's floor in lines. */
  static final int TRACE_ROWS = 3;

  /** A drawn line's role. */
  public enum Style {
    /** The view title. */
    TITLE,
    /** A section heading. */
    HEADING,
    /** A fault announcement. */
    FAULT,
    /** An overheat announcement. */
    WARNING,
    /** Plain text, restorable History lines included. */
    TEXT,
    /** The selected stack row. */
    SELECTED,
    /** A History line that cannot be restored. */
    GREYED,
    /** The viewed History line. */
    VIEWED,
    /** The focused variable row. */
    FOCUSED
  }

  /**
   * One drawn line: a prefix (the variable rows' pointer), then the keyed text (an empty key draws
   * the prefix alone).
   *
   * @param style the line's role
   * @param prefix literal text drawn before the keyed text
   * @param key the keyed text's key, or empty for prefix-only lines
   * @param arguments the keyed text's arguments
   */
  public record Row(Style style, String prefix, String key, List<String> arguments) {
    /** Copies the arguments: rows are immutable values, like the report's strings. */
    public Row {
      // Makes a defensive copy so a caller's list cannot change the row later; List.copyOf throws
      // on null elements.
      arguments = List.copyOf(arguments);
    }

    /**
     * A keyless line.
     *
     * @param style the line's role
     * @param text the literal text
     * @return the line
     */
    static Row text(final Style style, final String text) {
      // With an empty key, only the prefix is drawn and the text sits in that prefix.
      return new Row(style, text, "", List.of());
    }

    /**
     * A keyed line.
     *
     * @param style the line's role
     * @param key the text's key
     * @param arguments the text's arguments
     * @return the line
     */
    static Row key(final Style style, final String key, final String... arguments) {
      return new Row(style, "", key, List.of(arguments));
    }
  }

  /**
   * Builds the opening view for a captured record.
   *
   * @param box the record
   * @return the view
   */
  public static BlackBoxModel of(final BlackBoxData box) {
    return new BlackBoxModel(box, CallStackModel.of(box));
  }

  /**
   * The view of another stack row, the source line and its locals following the click.
   *
   * @param index the index in {@link CallStackModel#rows()}
   * @return the view
   */
  public BlackBoxModel select(final int index) {
    return new BlackBoxModel(this.box, this.stack.select(index));
  }

  /**
   * The current line: the selected frame's on a stack click, else the captured one.
   *
   * @return the line, 1-based
   */
  public int line() {
    // A source id of -1 means the stack has no frames, and then the captured line is used. This
    // makes a stop with only entry stubs still point somewhere.
    return this.stack.sourceId() >= 0 ? this.stack.line() : this.box.line();
  }

  /**
   * The file of the current line: the selected frame's on a stack click, else the captured one.
   *
   * @return the path, empty when unknown
   */
  public String file() {
    return this.path(this.stack.sourceId() >= 0 ? this.stack.sourceId() : this.box.sourceId());
  }

  /**
   * The loop-overlay file: the file holding the detected overheated loop, empty when none.
   *
   * @return the path, empty when no loop was found
   */
  public String loopFile() {
    // A loop with zero ticks means no overheated loop was detected, so there is no overlay file.
    return this.box.loop().ticks() == 0 ? "" : this.path(this.box.loop().sourceId());
  }

  /**
   * One file of the snapshot by id.
   *
   * @param sourceId its id
   * @return the path, empty when unknown
   */
  private String path(final int sourceId) {
    // An id out of range, including a negative one, resolves to an empty path instead of throwing.
    return sourceId >= 0 && sourceId < this.box.sources().size()
        ? this.box.sources().get(sourceId) : "";
  }

  /**
   * Can the History rewind?: the line before the viewed one is a restore point.
   *
   * @return whether the first history button is active
   */
  public boolean canRewind() {
    // A view index below 0 means the view is on the live end, so the position is taken as just
    // past the last trace entry.
    int at = this.box.viewIndex() < 0 ? this.box.trace().size() : this.box.viewIndex();
    // Rewinding needs an entry before the position and that entry must be restorable; an empty
    // trace gives at = 0 and so returns false.
    return at > 0 && this.box.trace().get(at - 1).restorable();
  }

  /**
   * Can the History step forward?: only while browsing the past.
   *
   * @return whether the second history button is active
   */
  public boolean canForward() {
    return this.box.viewIndex() >= 0;
  }

  /**
   * Whether two views sit on the same place of the record: the same cause, history position,
   * file and line, telling a move to a new line from a plain re-render.
   *
   * @param next the view to compare against
   * @return whether both belong to the same record at the same place
   */
  public boolean samePlace(final BlackBoxModel next) {
    BlackBoxData other = next.box;
    // The selected stack frame is not compared, so a view that differs only by its stack click
    // still counts as the same place.
    return this.box.cause() == other.cause()
        && this.box.viewIndex() == other.viewIndex()
        && this.box.sourceId() == other.sourceId()
        && this.box.line() == other.line();
  }

  /**
   * The announcement of that line, its arguments formatted as the view formats them.
   *
   * @return the narration line
   */
  public Row announcement() {
    String line = Integer.toString(this.box.line());
    // While the History is being browsed, the view announcement replaces the cause announcement.
    if (this.box.viewIndex() >= 0) {
      return Row.key(
          Style.HEADING,
          VIEW_KEY,
          line
      );
    }
    BlackBoxData.LoopSpan loop = this.box.loop();
    // This switch covers every cause with no default, so adding a new cause breaks compilation
    // here until it is handled.
    return switch (this.box.cause()) {
      case FAULTED -> Row.key(
          Style.FAULT,
          OPENED_PREFIX + "fault",
          this.box.code(),
          line
      );
      // The overheat line reports the loop span and its tick count instead of the current line.
      case OVERHEATED -> Row.key(
          Style.WARNING,
          OPENED_PREFIX + "overheated",
          Integer.toString(loop.from()),
          Integer.toString(loop.to()),
          Integer.toString(loop.ticks())
      );
      case BREAKPOINT -> Row.key(
          Style.HEADING,
          OPENED_PREFIX + "breakpoint",
          line
      );
      case PAUSED, STEP, SNAPSHOT -> Row.key(
          Style.HEADING,
          OPENED_PREFIX + "step",
          line
      );
    };
  }

  /**
   * The announcement's urgency: a fault outranks a pause, which outranks a plain step; browsing
   * the History counts as a step.
   *
   * @return the priority
   */
  public Announcer.Priority priority() {
    // Browsing the History is ranked as a step even when the stop cause was a fault.
    if (this.box.viewIndex() >= 0) {
      return Announcer.Priority.STEP;
    }
    return switch (this.box.cause()) {
      case FAULTED, OVERHEATED -> Announcer.Priority.FAULT;
      case BREAKPOINT, PAUSED -> Announcer.Priority.PAUSE;
      case STEP, SNAPSHOT -> Announcer.Priority.STEP;
    };
  }

  /**
   * Builds the drawn lines with no focused variable.
   *
   * @param reportHeld whether the report files are mounted
   * @param capacity the visible lines budget
   * @return the lines for the scrollable region
   */
  public List<Row> rows(final boolean reportHeld, final int capacity) {
    return this.rows(reportHeld, capacity, -1);
  }

  /**
   * Builds the drawn lines, one row per line.
   *
   * @param reportHeld whether the report files are mounted: when no, the report heading is omitted
   * @param capacity the scrollable region's visible lines budget; the History keeps a three-line
   *     floor so a tall stack cannot hide it entirely
   * @param variable the index of the focused variable row, or -1 for none
   * @return the lines
   */
  public List<Row> rows(
      final boolean reportHeld,
      final int capacity,
      final int variable
  ) {
    List<Row> rows = new ArrayList<>();
    rows.add(Row.key(Style.TITLE, TITLE_KEY));
    rows.add(Row.key(Style.HEADING, CONTROLS_KEY));
    if (reportHeld) {
      rows.add(Row.key(Style.HEADING, REPORT_KEY));
    }
    rows.add(this.announcement());
    // Blank detail lines are skipped before the limit applies, so up to 12 non-blank lines are
    // shown.
    this.box.detail().lines()
        .filter(line -> !line.isBlank())
        .limit(DETAIL_ROWS)
        .forEach(line -> rows.add(Row.text(Style.TEXT, line)));
    rows.add(Row.key(Style.HEADING, CallStackModel.TITLE_KEY));
    for (CallStackModel.Row frame : this.stack.rows()) {
      rows.add(Row.key(
          frame.selected() ? Style.SELECTED : Style.TEXT,
          CallStackModel.FRAME_KEY,
          frame.function(),
          frame.file(),
          Integer.toString(frame.line())
      ));
    }
    rows.add(Row.key(Style.HEADING, "ui.telretra.debug.variables.title"));
    boolean globalsShown = false;
    List<VariablesModel.Row> variables = this.stack.variables().rows();
    for (int i = 0; i < variables.size(); i++) {
      VariablesModel.Row row = variables.get(i);
      // The globals heading is added once, before the first global row. This relies on the globals
      // coming after the locals.
      if (row.global() && !globalsShown) {
        globalsShown = true;
        rows.add(Row.key(Style.HEADING, "ui.telretra.debug.variables.globals"));
      }
      boolean focused = i == variable;
      // The pointer column only appears while a variable is focused.
      String pointer = variable < 0 ? "" : focused ? "▶ " : "  ";
      Style style = focused ? Style.FOCUSED : Style.TEXT;
      String name = pointer + row.typeSpelling() + " " + row.name() + " = ";
      if (row.uninitialised()) {
        rows.add(new Row(style, name, "ui.telretra.debug.variables.uninitialised", List.of()));
      } else if (row.targetKey().isEmpty()) {
        rows.add(Row.text(style, name + row.value()));
      } else {
        // The value is followed by a space, then the target's keyed text.
        rows.add(new Row(style, name + row.value() + " ", row.targetKey(), row.targetArguments()));
      }
    }
    rows.add(Row.key(Style.HEADING, CountersModel.TITLE_KEY));
    for (CountersModel.Row counter : CountersModel.of(this.box).rows()) {
      rows.add(new Row(Style.TEXT, "", counter.key(), counter.arguments()));
    }
    rows.add(Row.key(Style.HEADING, TRACE_KEY));
    // The History keeps whatever the rows above leave, with its own three-line floor.
    for (TraceModel.Row line : TraceModel.of(this.box)
        .window(Math.max(TRACE_ROWS, capacity - rows.size()))) {
      Style style = line.viewed()
          ? Style.VIEWED
          : line.restorable() ? Style.TEXT : Style.GREYED;
      // The pointer marks the line as well as the style, so the place never rides on a colour
      // alone.
      String pointer = line.viewed() ? "▶ " : line.restorable() ? "  " : "· ";
      rows.add(Row.text(style, pointer + line.text()));
    }
    return rows;
  }
}
