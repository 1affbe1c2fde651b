package telretra.lang.blocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * One block: a top-level item or a statement, with the source offsets it was projected from.
 *
 * @param kind what it is
 * @param start the offset of its first character
 * @param end the offset just past its last character
 * @param fields its editable parts, by role
 * @param body the blocks nested in it (a function's or loop's body, an {@code if}'s branch)
 * @param otherwise the blocks of an {@code else}
 */
public record Block(
    Kind kind, int start, int end, List<Field> fields, List<Block> body, List<Block> otherwise) {

  /** The kinds of block. */
  public enum Kind {
    INCLUDE, DEFINE, FUNCTION, DECLARATION, CALL, ASSIGN, EXPRESSION, IF, WHILE, DO_WHILE, FOR,
    SWITCH, CASE, DEFAULT, BREAK, CONTINUE, RETURN, BLOCK, EMPTY,
    /** Text that has no block shape: kept as written. */
    RAW
  }

  /**
   * A part of a block written in C.
   *
   * @param role what it holds
   * @param text its text
   * @param start its offset
   * @param end the offset just past it
   */
  public record Field(FieldRole role, String text, int start, int end) {}

  /**
   * Where a block sits: the index of its top-level item, then the index among each nesting's
   * children ({@link #children()}).
   */
  public record Path(List<Integer> steps) {

    /** Copies the steps. */
    public Path {
      steps = List.copyOf(steps);
    }

    /** The path of the top-level item {@code index}. */
    public static Path of(int... steps) {
      // With no steps this gives the empty path, which BlockEdit.Slot uses for the top level.
      List<Integer> list = new ArrayList<>();
      for (int step : steps) {
        list.add(step);
      }
      return new Path(list);
    }

    /** The path of child {@code index} of this block. */
    public Path child(int index) {
      List<Integer> list = new ArrayList<>(steps);
      list.add(index);
      return new Path(list);
    }

    /** The path of the block holding this one; empty for a top-level item. */
    public Optional<Path> parent() {
      // Both a top-level path and the empty path have no parent.
      return steps.size() < 2 ? Optional.empty()
          : Optional.of(new Path(steps.subList(0, steps.size() - 1)));
    }

    /** The index among its siblings. */
    public int last() {
      // An empty path has no last step and throws.
      return steps.get(steps.size() - 1);
    }
  }

  /** Copies the lists. */
  public Block {
    // The lists are unmodifiable copies, so a built Block's lists never change.
    fields = List.copyOf(fields);
    body = List.copyOf(body);
    otherwise = List.copyOf(otherwise);
  }

  /** The field with {@code role}. */
  public Optional<Field> field(FieldRole role) {
    return fields.stream().filter(field -> field.role() == role).findFirst();
  }

  /** The nested blocks: the body, then the {@code else}. */
  public List<Block> children() {
    // Child indices run through the body, then the else: an if with two body blocks and one else
    // block has its else block at index 2. Without an else the body list itself is returned.
    if (otherwise.isEmpty()) {
      return body;
    }
    List<Block> all = new ArrayList<>(body);
    all.addAll(otherwise);
    return all;
  }
}
