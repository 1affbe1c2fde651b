/*
 * Builds a block view of one C file from its text. `project` runs the preprocessor and parser over
 * the text and turns each top-level declaration that lies in this file into a block, recursing
 * into statement bodies. It then scans the raw text for `#` lines that no declaration covers.
 * Last, it fills every gap between blocks with raw blocks. Each field and block keeps source
 * offsets into `text`, so the blocks map back onto the exact characters they came from. The error
 * count from both front-end stages travels with the resulting document.
 */
package telretra.lang.blocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jspecify.annotations.Nullable;

import telretra.lang.diag.Diagnostic;
import telretra.lang.edit.IncludeResolverFactory;
import telretra.lang.parse.Ast;
import telretra.lang.parse.Parser;
import telretra.lang.preprocess.Preprocessor;
import telretra.lang.source.SourceFile;
import telretra.lang.source.SourceManager;
import telretra.lang.source.Span;

/**
 * Projects C text into blocks through the front end's parser. Directive lines become include
 * and define blocks; text with no block shape (comments, what failed to parse) becomes raw
 * blocks, so every text projects and every character outside white space is under a block.
 */
public final class Projector {

  /**
   * The text being projected; every offset in a block or field indexes into it.
   */
  private final String text;
  /**
   * Id of the projected file in the per-call source manager; `mine` compares span file ids against
   * it to drop spans from included headers.
   */
  private final int file;

  private Projector(String text, int file) {
    this.text = text;
    this.file = file;
  }

  /** The blocks of {@code text}, the file {@code path}, whose includes {@code headers} serves. */
  public static BlockDocument project(String path, String text, IncludeResolverFactory headers) {
    // A fresh source manager per call, so the main file's id and the headers' ids are local to
    // this projection.
    SourceManager sources = new SourceManager();
    SourceFile main = sources.add(path, text, false);
    // The include resolver is made on the same source manager, so included headers get their own
    // file ids, and their declarations later fail `mine`.
    Preprocessor.Result preprocessed = Preprocessor.run(main, headers.create(sources));
    Parser.Result parsed = Parser.parse(preprocessed.tokens());
    // Only error-level diagnostics are counted, from the preprocessor and parser together;
    // warnings leave the count unchanged.
    int errors = (int) (preprocessed.diagnostics().stream().filter(Diagnostic::isError).count()
        + parsed.diagnostics().stream().filter(Diagnostic::isError).count());
    Projector projector = new Projector(text, main.id());
    List<Block> items = new ArrayList<>();
    // Declarations that come from included headers, or that have empty or out-of-range spans, are
    // skipped here.
    for (Ast.Decl declaration : parsed.unit().declarations()) {
      if (projector.mine(declaration.span())) {
        items.add(projector.declaration(declaration));
      }
    }
    // Must run after the declarations are collected, because a `#` line is only taken when no
    // existing block covers it; `directives` also sorts the list, which `filled` needs.
    projector.directives(items);
    // The whole text, from offset 0 to its end, is filled so that no non-blank character is left
    // outside a block.
    return new BlockDocument(path, text, projector.filled(items, 0, text.length()), errors);
  }

  /**
   * True when the span lies in this file, ends inside the text and holds at least one character,
   * which keeps the later `substring` calls within bounds.
   */
  private boolean mine(Span span) {
    return span.fileId() == file && span.end() <= text.length() && span.start() < span.end();
  }

  private void directives(List<Block> items) {
    // Scans the text one line at a time; `at` is always the start of a line.
    int at = 0;
    while (at < text.length()) {
      int end = text.indexOf('\n', at);
      // The last line may have no newline, in which case it runs to the end of the text.
      end = end < 0 ? text.length() : end;
      int start = at;
      // Only spaces and tabs may precede the `#` of a directive line.
      while (start < end && (text.charAt(start) == ' ' || text.charAt(start) == '\t')) {
        start++;
      }
      // A `#` line inside an existing block, such as one within a function's span, is left to that
      // block's own raw filling.
      if (start < end && text.charAt(start) == '#' && !covered(items, start)) {
        // Trailing white space, a carriage return included, is cut from the directive so the block
        // ends at its last visible character.
        String line = text.substring(start, end).stripTrailing();
        // Splits what follows `#` into at most three words: the directive, its first operand, and
        // the rest. For example, `#define F(x) x + 1` gives `define`, `F(x)` and `x + 1`. A bare
        // `#` gives the single word "" and stays a raw block.
        String[] words = line.substring(1).strip().split("\\s+", 3);
        List<Block.Field> fields = new ArrayList<>();
        Block.Kind kind = Block.Kind.RAW;
        if (words[0].equals("include") && words.length > 1) {
          kind = Block.Kind.INCLUDE;
          // The include name runs from the operand's first occurrence in the line to the line's
          // end, so any brackets or quotes stay in the field.
          String name = line.substring(line.indexOf(words[1])).strip();
          // The field's offset is found by searching the text from the `#` onward.
          int from = text.indexOf(name, start);
          fields.add(new Block.Field(FieldRole.NAME, name, from, from + name.length()));
        } else if (words[0].equals("define") && words.length > 1) {
          kind = Block.Kind.DEFINE;
          // The name is searched for after the word `define` (six characters), so a name that also
          // appears earlier on the line is not matched there.
          int from = text.indexOf(words[1], start + line.indexOf("define") + 6);
          fields.add(new Block.Field(FieldRole.NAME, words[1], from, from + words[1].length()));
          if (words.length > 2) {
            // The value is searched for only after the name's end.
            int value = text.indexOf(words[2], from + words[1].length());
            fields.add(new Block.Field(FieldRole.VALUE, words[2], value,
                value + words[2].length()));
          }
        }
        // The directive block covers the `#` through the trimmed line end and has no children.
        items.add(new Block(kind, start, start + line.length(), fields, List.of(), List.of()));
      }
      // Steps past the newline to the next line's start.
      at = end + 1;
    }
    // Directive blocks were appended after the declarations; sorting by start puts every block in
    // source order for `filled`.
    items.sort(Comparator.comparingInt(Block::start));
  }

  /** Whether some block of {@code blocks} holds the offset {@code at}. */
  private static boolean covered(List<Block> blocks, int at) {
    for (Block block : blocks) {
      if (block.start() <= at && at < block.end()) {
        return true;
      }
    }
    return false;
  }

  /** {@code blocks} with raw blocks for the text between them, inside {@code [from, to)}. */
  private List<Block> filled(List<Block> blocks, int from, int to) {
    // Emits a raw block for each gap before a block, then the block itself, then the gap after the
    // last one.
    List<Block> out = new ArrayList<>();
    int at = from;
    for (Block block : blocks) {
      raw(at, block.start(), out);
      out.add(block);
      // `max` keeps `at` from moving backward when a block ends before an earlier one, as with
      // blocks [0,10) and [4,8), where `at` stays 10.
      at = Math.max(at, block.end());
    }
    raw(at, to, out);
    return out;
  }

  /**
   * Trims white space from both ends of the gap and emits a block only if text remains. For
   * example, a gap from 10 to 18 holding "  // hi\n" becomes a raw block over [12,17).
   */
  private void raw(int from, int to, List<Block> out) {
    while (from < to && Character.isWhitespace(text.charAt(from))) {
      from++;
    }
    while (to > from && Character.isWhitespace(text.charAt(to - 1))) {
      to--;
    }
    if (from < to) {
      out.add(new Block(Block.Kind.RAW, from, to,
          List.of(new Block.Field(FieldRole.TEXT, text.substring(from, to), from, to)),
          List.of(), List.of()));
    }
  }

  /**
   * A function gets TYPE, NAME and, when its parentheses are found, ARGUMENTS fields, with its
   * body statements as children.
   */
  private Block declaration(Ast.Decl declaration) {
    if (declaration instanceof Ast.Function function) {
      List<Block.Field> fields = new ArrayList<>();
      fields.add(typeField(function.returnType().span(), function.name().span()));
      fields.add(field(FieldRole.NAME, function.name().span()));
      // The argument list opens at the first `(` after the name.
      int open = text.indexOf('(', function.name().span().end());
      // `lastIndexOf` searches backward from the given offset. For a definition it finds the last
      // `)` before the body's brace; for a prototype, the last `)` before the declaration's end.
      int close = function.body() != null
          ? text.lastIndexOf(')', function.body().span().start())
          : text.lastIndexOf(')', function.span().end());
      // ARGUMENTS holds only the text between the parentheses.
      if (open >= 0 && close > open) {
        fields.add(new Block.Field(FieldRole.ARGUMENTS, text.substring(open + 1, close),
            open + 1, close));
      }
      // A prototype has no body and therefore no children.
      List<Block> body = function.body() == null ? List.of() : statements(function.body());
      return new Block(Block.Kind.FUNCTION, function.span().start(), function.span().end(),
          fields, body, List.of());
    }
    // Every other top-level declaration is handled as a statement-level declaration.
    return statement((Ast.Declaration) declaration);
  }

  /**
   * Braces give the statements inside them, filled with raw blocks between the braces. Any other
   * statement gives itself alone, or nothing if its span is not in this file.
   */
  private List<Block> statements(Ast.Stmt statement) {
    if (statement instanceof Ast.Block block) {
      List<Block> blocks = new ArrayList<>();
      for (Ast.Stmt inner : block.statements()) {
        if (mine(inner.span())) {
          blocks.add(statement(inner));
        }
      }
      // The brace characters themselves are excluded: a block over [20,30) is filled over [21,29).
      return filled(blocks, block.span().start() + 1, block.span().end() - 1);
    }
    return mine(statement.span()) ? List.of(statement(statement)) : List.of();
  }

  /**
   * Each statement kind picks its fields and its child lists: `body` for the main branch or loop
   * body, `otherwise` for an else branch.
   */
  private Block statement(Ast.Stmt statement) {
    List<Block.Field> fields = new ArrayList<>();
    List<Block> body = List.of();
    List<Block> otherwise = List.of();
    Block.Kind kind;
    switch (statement) {
      case Ast.Declaration d -> {
        kind = Block.Kind.DECLARATION;
        // Only the first variable's type and name are shown. A value is shown only when one
        // variable is declared, so `int a = 1, b;` gets no VALUE field.
        Ast.Variable first = d.variables().get(0);
        fields.add(typeField(first.type().span(), first.name().span()));
        fields.add(field(FieldRole.NAME, first.name().span()));
        if (first.init() != null && d.variables().size() == 1) {
          // An expression initializer shows just its expression; any other initializer shows its
          // whole span.
          Span value = first.init() instanceof Ast.ExprInit e ? e.value().span()
              : first.init().span();
          fields.add(field(FieldRole.VALUE, value));
        }
      }
      case Ast.ExprStmt e when e.expression() instanceof Ast.Call call -> {
        kind = Block.Kind.CALL;
        fields.add(field(FieldRole.NAME, call.callee().span()));
        int open = text.indexOf('(', call.callee().span().end());
        // The closing parenthesis is searched backward from the call's last character.
        int close = text.lastIndexOf(')', call.span().end() - 1);
        if (open >= 0 && close > open) {
          fields.add(new Block.Field(FieldRole.ARGUMENTS, text.substring(open + 1, close),
              open + 1, close));
        }
      }
      case Ast.ExprStmt e when e.expression() instanceof Ast.Assign assign -> {
        kind = Block.Kind.ASSIGN;
        fields.add(field(FieldRole.NAME, assign.target().span()));
        fields.add(field(FieldRole.VALUE, assign.value().span()));
      }
      // Any other expression statement shows its whole expression as text.
      case Ast.ExprStmt e -> {
        kind = Block.Kind.EXPRESSION;
        fields.add(field(FieldRole.TEXT, e.expression().span()));
      }
      case Ast.If i -> {
        kind = Block.Kind.IF;
        fields.add(field(FieldRole.CONDITION, i.condition().span()));
        body = statements(i.then());
        otherwise = i.otherwise() == null ? List.of() : statements(i.otherwise());
      }
      case Ast.While w -> {
        kind = Block.Kind.WHILE;
        fields.add(field(FieldRole.CONDITION, w.condition().span()));
        body = statements(w.body());
      }
      case Ast.DoWhile d -> {
        kind = Block.Kind.DO_WHILE;
        fields.add(field(FieldRole.CONDITION, d.condition().span()));
        body = statements(d.body());
      }
      case Ast.For f -> {
        kind = Block.Kind.FOR;
        // Each part of a for header gets a field only if it is present.
        if (f.init() != null) {
          fields.add(field(FieldRole.INIT, f.init().span()));
        }
        if (f.condition() != null) {
          fields.add(field(FieldRole.CONDITION, f.condition().span()));
        }
        if (f.step() != null) {
          fields.add(field(FieldRole.STEP, f.step().span()));
        }
        body = statements(f.body());
      }
      case Ast.Switch s -> {
        kind = Block.Kind.SWITCH;
        fields.add(field(FieldRole.VALUE, s.value().span()));
        body = statements(s.body());
      }
      case Ast.Case c -> {
        kind = Block.Kind.CASE;
        fields.add(field(FieldRole.VALUE, c.value().span()));
      }
      case Ast.Return r -> {
        kind = Block.Kind.RETURN;
        if (r.value() != null) {
          fields.add(field(FieldRole.VALUE, r.value().span()));
        }
      }
      case Ast.Block b -> {
        kind = Block.Kind.BLOCK;
        body = statements(b);
      }
      // These statements have no fields or children.
      case Ast.Default d -> kind = Block.Kind.DEFAULT;
      case Ast.Break b -> kind = Block.Kind.BREAK;
      case Ast.Continue c -> kind = Block.Kind.CONTINUE;
      case Ast.Empty e -> kind = Block.Kind.EMPTY;
    }
    // Drops the fields that `field` or `typeField` marked with offset -1 because their span was
    // not in this file.
    fields.removeIf(field -> field.start() < 0);
    return new Block(kind, statement.span().start(), statement.span().end(), fields, body,
        otherwise);
  }

  /** The type written before a declared name (a type's span may run past the name). */
  private Block.Field typeField(Span type, Span name) {
    // The type text runs from the type's start up to the declared name, so `int x` gives "int" and
    // `char *p` gives "char *". A foreign span, or a name before its type, gives a field marked -1
    // for removal.
    if (!mine(type) || !mine(name) || name.start() < type.start()) {
      return new Block.Field(FieldRole.TYPE, "", -1, -1);
    }
    String written = text.substring(type.start(), name.start()).stripTrailing();
    return new Block.Field(FieldRole.TYPE, written, type.start(), type.start() + written.length());
  }

  /** The field over {@code span}, without a closing {@code ;}; an empty one off the file. */
  private Block.Field field(FieldRole role, @Nullable Span span) {
    // A missing or foreign span gives a field marked -1, which `statement` removes.
    if (span == null || !mine(span)) {
      return new Block.Field(role, "", -1, -1);
    }
    String written = text.substring(span.start(), span.end());
    // One closing `;` is dropped from both the text and the end offset: a four-character span
    // "i++;" gives "i++" ending at start + 3.
    String shown = written.endsWith(";") ? written.substring(0, written.length() - 1) : written;
    return new Block.Field(role, shown, span.start(), span.start() + shown.length());
  }
}
