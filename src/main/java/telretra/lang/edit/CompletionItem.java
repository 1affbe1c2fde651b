package telretra.lang.edit;

import java.util.Optional;

/**
 * One completion.
 *
 * @param label the text inserted
 * @param kind what it names
 * @param detail its type or signature, empty when it has none
 * @param documentation the doc key of its summary ({@code doc.api.bot_dig})
 * @param lockedCount for the locked summary, how many candidates the profile locks; else 0
 */
public record CompletionItem(
    String label, Kind kind, String detail, Optional<String> documentation, int lockedCount) {

  /** What a completion names, in the order the list shows them. */
  public enum Kind { VARIABLE, FUNCTION, MACRO, KEYWORD, LOCKED_SUMMARY }

  /** The closing item that counts the candidates the profile locks. */
  public static CompletionItem lockedSummary(int count) {
    // The summary has an empty label and detail and no doc key; only its count carries meaning.
    return new CompletionItem("", Kind.LOCKED_SUMMARY, "", Optional.empty(), count);
  }

  /** Whether this is the locked summary rather than a candidate. */
  public boolean isLockedSummary() {
    // The summary is appended after sorting, so it is always the last item of a CompletionList.
    return kind == Kind.LOCKED_SUMMARY;
  }
}
