package telretra.editor.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import telretra.common.debug.BlackBoxData;

/**
 * The variables panel's rows for one frame: its locals first, then the globals.
 *
 * @param rows the rows, locals then globals
 */
public record VariablesModel(List<Row> rows) {
  /** A variable's spoken line: type, name and value. */
  static final String NARRATION_KEY = "ui.telretra.debug.variables.narration";
  /** An uninitialised variable's spoken line: type and name. */
  static final String NARRATION_UNSET_KEY = "ui.telretra.debug.variables.narration_uninitialised";

  /**
   * One variable as drawn.
   *
   * @param global whether it is a global
   * @param typeSpelling its type as C spells it
   * @param name its name
   * @param uninitialised whether it was never written
   * @param value its value as shown
   * @param targetKey what a pointer points to, as a message key; empty for none
   * @param targetArguments the key's arguments
   */
  public record Row(boolean global, String typeSpelling, String name, boolean uninitialised,
      String value, String targetKey, List<String> targetArguments) {

    /**
     * The line spoken for the variable.
     *
     * @param translator makes a message from a key and its arguments
     * @param <T> the message's form
     * @return the message
     */
    public <T> T narration(BiFunction<String, Object[], T> translator) {
      // An uninitialised variable's line carries no value, only its type and name.
      return this.uninitialised
          ? translator.apply(NARRATION_UNSET_KEY, new Object[] {this.typeSpelling, this.name})
          : translator.apply(NARRATION_KEY, new Object[] {this.typeSpelling, this.name, this.value});
    }
  }

  /** Copies the rows. */
  public VariablesModel {
    // The rows are copied unmodifiable, so later changes to the caller's list do not show.
    rows = List.copyOf(rows);
  }

  /**
   * The panel for {@code frame} with {@code globals} after its locals.
   *
   * @param frame the selected frame
   * @param globals the program's globals
   * @return the panel
   */
  public static VariablesModel of(BlackBoxData.Frame frame, List<BlackBoxData.Variable> globals) {
    List<Row> rows = new ArrayList<>();
    // Locals are added before globals; the panel relies on this order.
    frame.locals().forEach(variable -> rows.add(row(variable, false)));
    globals.forEach(variable -> rows.add(row(variable, true)));
    return new VariablesModel(rows);
  }

  private static Row row(BlackBoxData.Variable variable, boolean global) {
    // Whether the row is global comes from the caller, not from the variable.
    return new Row(global, variable.typeSpelling(), variable.name(), variable.uninitialised(),
        variable.value(), variable.targetKey(), variable.targetArguments());
  }
}
