/*
 * Turns each block gesture into a BlockChange. Blocks named by path are resolved, widened to whole
 * lines, and then cut, rewritten, marked with // or joined by an insertion edit. Every edit is an
 * offset into the unchanged text, sorted into text order, and the focus is moved to where the
 * selected block lands after the change. The changed text is projected again with the given
 * headers, and the change is refused if that adds syntax errors.
 */
package telretra.lang.blocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import telretra.lang.edit.IncludeResolverFactory;

/**
 * Turns block gestures into text edits. Whole blocks are cut and written as whole lines, at
 * the indentation of the blocks around them; a change that would add syntax errors is refused.
 */
public final class BlockEdits {

  private BlockEdits() {}

  /**
   * The change {@code edit} stands for in {@code document}'s text.
   *
   * @param headers serves the includes when the changed text is projected to validate it
   * @throws IllegalArgumentException when the gesture names no block or the changed text would
   *     not parse as well as before
   */
  public static BlockChange apply(
      BlockDocument document, BlockEdit edit, IncludeResolverFactory headers) {
    String text = document.text();
    List<BlockChange.Edit> edits = new ArrayList<>();
    int focus;
    switch (edit) {
      case BlockEdit.Delete delete -> {
        for (Block.Path path : delete.paths()) {
          int[] lines = lines(text, block(document, path));
          edits.add(new BlockChange.Edit(lines[0], lines[1] - lines[0], ""));
        }
        // Paths may come in any order, so sorting restores text order. No earlier text is removed
        // before the first cut, so its offset stays valid as the focus; an empty path list gives
        // no edits and focus 0.
        edits.sort(Comparator.comparingInt(BlockChange.Edit::offset));
        focus = edits.isEmpty() ? 0 : edits.get(0).offset();
      }
      case BlockEdit.ReplaceField replace -> {
        Block block = block(document, replace.path());
        Block.Field field = block.field(replace.role())
            .orElseThrow(() -> new IllegalArgumentException("no field " + replace.role()));
        edits.add(new BlockChange.Edit(field.start(), field.end() - field.start(),
            replace.text()));
        focus = block.start();
      }
      case BlockEdit.Insert insert -> {
        BlockChange.Edit written = insertion(document, insert.at(), insert.code());
        edits.add(written);
        // indentOf skips the leading newline and indentation that insertion may write, so focus
        // lands on the first code character: written "\n    bot_dig();\n" at offset 40 gives 45.
        focus = written.offset() + indentOf(written.text());
      }
      case BlockEdit.Move move -> {
        StringBuilder code = new StringBuilder();
        for (Block.Path path : move.paths()) {
          int[] lines = lines(text, block(document, path));
          edits.add(new BlockChange.Edit(lines[0], lines[1] - lines[0], ""));
          code.append(text, lines[0], lines[1]);
        }
        // The slot is resolved against the original text, so this offset, like the cuts, refers to
        // the text before the change.
        BlockChange.Edit written = insertion(document, move.to(), code.toString());
        for (BlockChange.Edit cut : edits) {
          // An insertion strictly inside a cut range would land in removed text, as when blocks
          // move into their own body. An offset exactly at a cut's start or end is allowed.
          if (written.offset() > cut.offset() && written.offset() < cut.offset() + cut.length()) {
            throw new IllegalArgumentException("a block cannot go into itself");
          }
        }
        // Only cuts wholly before the insertion shift it in the changed text: a cut of [10, 25)
        // and an insertion at 40 give removedBefore 15.
        int removedBefore = 0;
        for (BlockChange.Edit cut : edits) {
          removedBefore += cut.offset() + cut.length() <= written.offset() ? cut.length() : 0;
        }
        edits.add(written);
        edits.sort(Comparator.comparingInt(BlockChange.Edit::offset)
            .thenComparingInt(BlockChange.Edit::length));
        focus = written.offset() - removedBefore + indentOf(written.text());
      }
      case BlockEdit.Comment comment -> {
        List<int[]> all = new ArrayList<>();
        // Blank lines don't count. If even one line is neither blank nor a // comment, every block
        // is commented; otherwise every block is uncommented.
        boolean commented = true;
        for (Block.Path path : comment.paths()) {
          int[] lines = lines(text, block(document, path));
          all.add(lines);
          for (String line : text.substring(lines[0], lines[1]).split("\n")) {
            commented &= line.isBlank() || line.strip().startsWith("//");
          }
        }
        for (int[] lines : all) {
          for (int at = lines[0]; at < lines[1]; at = text.indexOf('\n', at) + 1) {
            int first = at;
            while (first < lines[1] && (text.charAt(first) == ' ' || text.charAt(first) == '\t')) {
              first++;
            }
            // Lines holding only spaces or tabs get no edit. Otherwise the marker goes after the
            // indentation, or // plus one following space is removed from there.
            if (first < lines[1] && text.charAt(first) != '\n') {
              edits.add(!commented ? new BlockChange.Edit(first, 0, "// ")
                  : new BlockChange.Edit(first, text.startsWith("// ", first) ? 3 : 2, ""));
            }
            // On the last line indexOf gives -1, which would reset at to 0 and restart the walk.
            if (text.indexOf('\n', at) < 0) {
              break;
            }
          }
          int eol = text.indexOf('\n', lines[1]);
          String rest = text.substring(lines[1], eol < 0 ? text.length() : eol);
          // This only applies when commenting a block whose range ends mid-line, as lines() leaves
          // it when code follows. A blank or already commented rest stays put.
          if (!commented && lines[1] > 0 && text.charAt(lines[1] - 1) != '\n'
              && !rest.isBlank() && !rest.strip().startsWith("//")) {
            // What follows the block on its last line moves to a new line, out of the comment.
            edits.add(new BlockChange.Edit(lines[1], rest.length() - rest.stripLeading().length(),
                "\n" + indentation(text, lines[1])));
          }
        }
        edits.sort(Comparator.comparingInt(BlockChange.Edit::offset));
        focus = all.isEmpty() ? 0 : all.get(0)[0];
      }
    }
    BlockChange change = new BlockChange(edits, focus);
    // Only a rise in the error count refuses the change, so a text that already has errors can
    // still be edited if none are added.
    BlockDocument after = Projector.project(document.path(), change.applyTo(text), headers);
    if (after.errors() > document.errors()) {
      throw new IllegalArgumentException("the change does not parse");
    }
    return change;
  }

  private static Block block(BlockDocument document, Block.Path path) {
    return document.resolve(path)
        .orElseThrow(() -> new IllegalArgumentException("no block at " + path.steps()));
  }

  /** The whole lines of {@code block}: from its line's start to past its line's end. */
  private static int[] lines(String text, Block block) {
    // Leading spaces and tabs count only if they reach the line's start. Then the block stands
    // alone there, and its trailing newline is taken too, so the whole line goes.
    int start = block.start();
    while (start > 0 && (text.charAt(start - 1) == ' ' || text.charAt(start - 1) == '\t')) {
      start--;
    }
    boolean alone = start == 0 || text.charAt(start - 1) == '\n';
    if (!alone) {
      start = block.start();
    }
    int end = block.end();
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) {
      end++;
    }
    // In "  x = 1;\n" a block at [2, 8) gives [0, 9). In "a; b;" the block b at [3, 5) keeps [3,
    // 5), since ';' precedes it on its line.
    if (end < text.length() && text.charAt(end) == '\n' && alone) {
      end++;
    } else {
      end = block.end();
    }
    return new int[] {start, end};
  }

  /** The edit writing {@code code} into {@code slot}, one line per line, at its indentation. */
  private static BlockChange.Edit insertion(BlockDocument document, BlockEdit.Slot slot,
      String code) {
    String text = document.text();
    List<Block> siblings;
    int inside;
    String indent;
    if (slot.parent().steps().isEmpty()) {
      siblings = document.items();
      inside = text.length();
      indent = "";
    } else {
      Block parent = block(document, slot.parent());
      siblings = parent.children();
      // The opening brace is searched from past the block's last field, so a brace inside a field
      // is not taken for the body's. A block with no fields searches from its start.
      int from = parent.fields().stream().mapToInt(Block.Field::end).max().orElse(parent.start());
      inside = text.indexOf('{', from) + 1;
      if (inside <= 0 || inside > parent.end()) {
        throw new IllegalArgumentException("the block has no braced body");
      }
      indent = indentation(text, parent.start()) + "    ";
    }
    int offset;
    String before = "";
    String after = "";
    // Before an existing sibling, the code takes that sibling's indentation and starts at its
    // line's start.
    if (slot.index() < siblings.size()) {
      Block next = siblings.get(slot.index());
      indent = indentation(text, next.start());
      offset = next.start() - indent.length();
      if (offset > 0 && text.charAt(offset - 1) != '\n') {
        // The next block shares its line: the code goes before it, which moves to a new line.
        offset = next.start();
        after = indent;
        indent = "";
      }
    } else if (!siblings.isEmpty()) {
      // After the last sibling, the code starts on the next line at its indentation. A newline is
      // written first when the text ends without one.
      Block last = siblings.get(siblings.size() - 1);
      indent = indentation(text, last.start());
      offset = text.indexOf('\n', last.end());
      String rest = text.substring(last.end(), offset < 0 ? text.length() : offset);
      offset = offset < 0 ? text.length() : offset + 1;
      before = offset == text.length() && !text.endsWith("\n") && !text.isEmpty() ? "\n" : "";
      if (rest.strip().startsWith("}")) {
        // The body closes on the last block's line: the code goes before the closing brace.
        offset = last.end() + rest.indexOf('}');
        before = "\n";
        // This restores the indentation of the line holding the opening brace, so the closing
        // brace keeps it.
        after = indentation(text, inside);
      }
    } else {
      // In an empty body the code goes on the line after the brace when the rest of that line is
      // blank. Otherwise it goes right after the brace, opened by a newline: "{}" becomes "{\n
      // x;\n}".
      int newline = text.indexOf('\n', inside);
      offset = inside == text.length() ? inside
          : newline >= 0 && text.substring(inside, newline).isBlank() ? newline + 1 : inside;
      before = offset == inside && inside > 0 && text.charAt(inside - 1) != '\n' ? "\n" : "";
    }
    StringBuilder written = new StringBuilder(before);
    // The -1 limit keeps trailing empty lines; blank lines are written empty, without indentation.
    for (String line : dedent(code).split("\n", -1)) {
      written.append(line.isBlank() ? "" : indent + line.stripTrailing()).append('\n');
    }
    return new BlockChange.Edit(offset, 0, written.append(after).toString());
  }

  /** {@code code} without the indentation all its lines share. */
  static String dedent(String code) {
    // strip removes the first line's indentation, so only later lines measure the shared amount: "
    // a;\n        b;\n    c;\n" becomes "a;\n    b;\nc;". With no non-blank later line, common is
    // never used.
    String[] lines = code.strip().split("\n", -1);
    int common = Integer.MAX_VALUE;
    for (int i = 1; i < lines.length; i++) {
      if (!lines[i].isBlank()) {
        common = Math.min(common, lines[i].length() - lines[i].stripLeading().length());
      }
    }
    StringBuilder out = new StringBuilder(lines[0]);
    for (int i = 1; i < lines.length; i++) {
      out.append('\n').append(lines[i].isBlank() ? "" : lines[i].substring(common));
    }
    return out.toString();
  }

  private static String indentation(String text, int offset) {
    int start = text.lastIndexOf('\n', offset - 1) + 1;
    int end = start;
    while (end < offset && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) {
      end++;
    }
    return text.substring(start, end);
  }

  private static int indentOf(String written) {
    // Counts the one newline an insertion may start with, plus the indentation after it. This is
    // the distance from the edit's offset to its code.
    int at = written.startsWith("\n") ? 1 : 0;
    while (at < written.length() && (written.charAt(at) == ' ' || written.charAt(at) == '\t')) {
      at++;
    }
    return at;
  }
}
