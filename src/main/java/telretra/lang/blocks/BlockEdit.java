package telretra.lang.blocks;

import java.util.List;

/** A gesture on the blocks, before it becomes text. */
public sealed interface BlockEdit
    permits BlockEdit.Delete, BlockEdit.ReplaceField, BlockEdit.Insert, BlockEdit.Move,
        BlockEdit.Comment {

  /**
   * A gap between blocks where a block can go.
   *
   * @param parent the block whose body it is in, or null-equivalent empty steps for the top level
   * @param index the index of the child it goes before
   */
  record Slot(Block.Path parent, int index) {

    /** A slot at the top level. */
    public static Slot top(int index) {
      // The top level is the empty path, which insertion tests for. An index equal to the sibling
      // count puts the code after the last sibling.
      return new Slot(new Block.Path(List.of()), index);
    }
  }

  /** Removes sibling blocks. */
  record Delete(List<Block.Path> paths) implements BlockEdit {
    /**
     * The paths are copied, so later changes to the caller's list do not change the gesture.
     */
    public Delete {
      paths = List.copyOf(paths);
    }
  }

  /** Rewrites one field of a block. */
  record ReplaceField(Block.Path path, FieldRole role, String text) implements BlockEdit {}

  /** Writes {@code code} (one or more statements or items) into a slot. */
  record Insert(Slot at, String code) implements BlockEdit {}

  /** Moves sibling blocks to a slot. */
  record Move(List<Block.Path> paths, Slot to) implements BlockEdit {
    public Move {
      paths = List.copyOf(paths);
    }
  }

  /** Comments sibling blocks out with {@code //}, or back in when they all are. */
  record Comment(List<Block.Path> paths) implements BlockEdit {
    public Comment {
      paths = List.copyOf(paths);
    }
  }
}
