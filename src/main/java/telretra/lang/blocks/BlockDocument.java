package telretra.lang.blocks;

import java.util.List;
import java.util.Optional;

/**
 * The blocks of one file, projected from exactly {@code text}.
 *
 * @param path the file's path
 * @param text the text the blocks were projected from
 * @param items the top-level blocks, in text order
 * @param errors how many syntax errors the text has
 */
public record BlockDocument(String path, String text, List<Block> items, int errors) {

  /** Copies the items. */
  public BlockDocument {
    items = List.copyOf(items);
  }

  /** The block at {@code path}, if there is one. */
  public Optional<Block> resolve(Block.Path path) {
    List<Block> level = items;
    Block found = null;
    // Each step indexes children(), so an else branch counts after the body. An out-of-range step
    // gives empty rather than throwing.
    for (int step : path.steps()) {
      if (step < 0 || step >= level.size()) {
        return Optional.empty();
      }
      found = level.get(step);
      level = found.children();
    }
    // The empty path enters no step and gives empty.
    return Optional.ofNullable(found);
  }

  /** The path of the innermost block holding {@code offset}, if any. */
  public Optional<Block.Path> pathAt(int offset) {
    Block.Path path = null;
    List<Block> level = items;
    for (boolean deeper = true; deeper; ) {
      deeper = false;
      for (int i = 0; i < level.size(); i++) {
        Block block = level.get(i);
        // A zero-length block counts as one character long so an offset at its start still finds
        // it. The first matching sibling wins, then the search descends into its children.
        if (block.start() <= offset && offset < Math.max(block.end(), block.start() + 1)) {
          path = path == null ? Block.Path.of(i) : path.child(i);
          level = block.children();
          deeper = true;
          break;
        }
      }
    }
    return Optional.ofNullable(path);
  }
}
