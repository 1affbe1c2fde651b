package telretra.lang.blocks;

import java.util.List;

/**
 * The text edits a block gesture stands for, applied together as one undo step.
 *
 * @param edits the edits, as offsets into the text before the change, in text order and not
 *     overlapping
 * @param focusStart the offset, in the changed text, of the block the gesture leaves selected
 */
public record BlockChange(List<Edit> edits, int focusStart) {

  /** One replacement: {@code length} characters at {@code offset} become {@code text}. */
  public record Edit(int offset, int length, String text) {}

  /** Copies the edits. */
  public BlockChange {
    edits = List.copyOf(edits);
  }

  /** {@code text} with the edits applied. */
  public String applyTo(String text) {
    StringBuilder out = new StringBuilder(text);
    // Applied last to first, so each replacement leaves the offsets of earlier edits valid; this
    // relies on the edits being in text order and not overlapping.
    for (int i = edits.size() - 1; i >= 0; i--) {
      Edit edit = edits.get(i);
      out.replace(edit.offset(), edit.offset() + edit.length(), edit.text());
    }
    return out.toString();
  }
}
