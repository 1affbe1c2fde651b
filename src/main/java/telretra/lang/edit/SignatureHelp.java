package telretra.lang.edit;

import java.util.List;
import java.util.Optional;

/**
 * The signature of the call the caret is in.
 *
 * @param activeParameter the index of the parameter the caret is at, -1 for none
 */
public record SignatureHelp(SignatureInformation signature, int activeParameter) {

  /**
   * A function's signature.
   *
   * @param label the prototype, {@code int bot_store(const char *item, int count)}
   * @param parameters the parameters, whose labels are found in order in {@code label}
   * @param documentation the doc key of its summary
   */
  public record SignatureInformation(
      String label, List<ParameterInformation> parameters, Optional<String> documentation) {

    /** Copies the parameters. */
    public SignatureInformation {
      // The copy keeps the caller's list from changing this record afterwards, and List.copyOf
      // throws on a null parameter.
      parameters = List.copyOf(parameters);
    }
  }

  /** One parameter, as written in the label. */
  public record ParameterInformation(String label) {}
}
