package telretra.lang.edit;

import java.util.List;

/** The completions offered at a position, best first; a locked summary, if any, comes last. */
public record CompletionList(List<CompletionItem> items) {

  /** Copies the items. */
  public CompletionList {
    // List.copyOf throws on a null item and gives an unmodifiable list.
    items = List.copyOf(items);
  }
}
