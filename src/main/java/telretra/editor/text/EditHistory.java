package telretra.editor.text;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

/**
 * Undo and redo for a stack of {@link Edit}s.
 *
 * <p>Consecutively typed characters are coalesced into one group so that undo removes them
 * together rather than one character at a time; a group breaks at a newline, at any edit that
 * is not a single typed character, and on {@link #breakGroup()}. Every {@code record} clears
 * the redo stack.
 */
public final class EditHistory {

  /**
   * One contiguous replacement.
   *
   * @param offset index where {@code removed} was, and {@code inserted} now is
   * @param removed the text that was replaced (empty for pure insertion)
   * @param inserted the text now in its place (empty for pure deletion)
   */
  public record Region(int offset, String removed, String inserted) {}

  /**
   * One undo step: one or more regions, in ascending order and not overlapping.
   *
   * @param regions the replaced regions
   */
  public record Edit(List<Region> regions) {
    public Edit {
      // Copied first, so later changes to the caller's list cannot break the ordering checked
      // below.
      regions = List.copyOf(regions);
      if (regions.isEmpty()) {
        throw new IllegalArgumentException("An edit has at least one region");
      }
      for (int i = 1; i < regions.size(); i++) {
        Region above = regions.get(i - 1);
        // Regions may touch but not overlap: with region one at 2 removing 3 chars, region two may
        // start at 5 or later.
        if (regions.get(i).offset() < above.offset() + above.removed().length()) {
          throw new IllegalArgumentException("Regions out of order or overlapping: " + regions);
        }
      }
    }

    public Edit(int offset, String removed, String inserted) {
      this(List.of(new Region(offset, removed, inserted)));
    }

    /** @return the edit that reverses this one */
    public Edit inverse() {
      List<Region> inverse = new ArrayList<>(regions.size());
      // Earlier regions change the length of the text, moving the later ones.
      int shift = 0;
      for (Region region : regions) {
        inverse.add(new Region(region.offset() + shift, region.inserted(), region.removed()));
        shift += region.inserted().length() - region.removed().length();
      }
      return new Edit(inverse);
    }
  }

  private final Deque<Edit> undo = new ArrayDeque<>();
  private final Deque<Edit> redo = new ArrayDeque<>();

  /** Whether {@code record} may extend the top edit of the undo stack. */
  private boolean grouping;

  /**
   * Records a new change.
   *
   * @param edit the change just applied to the piece table
   */
  public void record(Edit edit) {
    // Any new change makes the redo branch unreachable, even when it merges into the top step.
    redo.clear();
    Edit last = undo.peek();
    if (grouping && last != null && continuesTyping(last, edit)) {
      Region typed = last.regions().getFirst();
      undo.pop();
      // The merged step keeps the first typed offset: typing "a" at 4 then "b" at 5 becomes one
      // insertion of "ab" at 4.
      undo.push(new Edit(typed.offset(), "", typed.inserted() + edit.regions().getFirst().inserted()));
    } else {
      undo.push(edit);
    }
    // Set after the push, so a non-typing edit stops the next character from merging into it.
    grouping = isTyping(edit);
  }

  /** Whether the edit inserts a single character other than a newline. */
  private static boolean isTyping(Edit edit) {
    if (edit.regions().size() != 1) {
      return false;
    }
    Region region = edit.regions().getFirst();
    return region.removed().isEmpty() && region.inserted().length() == 1
        && region.inserted().charAt(0) != '\n';
  }

  /** Whether {@code next} types a character right after the insertion {@code last}. */
  private static boolean continuesTyping(Edit last, Edit next) {
    if (last.regions().size() == 1 && isTyping(next)) {
      Region typed = last.regions().getFirst();
      // Only a pure insertion can be extended; the next character must land right at its end, so
      // moving the caret starts a new step.
      return typed.removed().isEmpty()
          && next.regions().getFirst().offset() == typed.offset() + typed.inserted().length();
    }
    return false;
  }

  /** Breaks the current typing group; the next typed character starts a new undo step. */
  public void breakGroup() {
    grouping = false;
  }

  /**
   * Undoes one step.
   *
   * @return the edit to reverse, or empty
   */
  public Optional<Edit> undo() {
    // Breaking the group keeps a character typed after undo or redo from merging into a step that
    // moved between stacks.
    breakGroup();
    Edit edit = undo.poll();
    if (edit == null) {
      return Optional.empty();
    }
    redo.push(edit);
    return Optional.of(edit);
  }

  /**
   * Redoes one step.
   *
   * @return the edit to reapply, or empty
   */
  public Optional<Edit> redo() {
    breakGroup();
    Edit edit = redo.poll();
    if (edit == null) {
      return Optional.empty();
    }
    undo.push(edit);
    return Optional.of(edit);
  }

  /** @return whether an undo step is available */
  public boolean canUndo() {
    return !undo.isEmpty();
  }

  /** @return the number of steps available to undo */
  public int depth() {
    return undo.size();
  }

  /** @return whether a redo step is available */
  public boolean canRedo() {
    return !redo.isEmpty();
  }
}
