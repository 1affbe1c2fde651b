/**
 * The parser of the C subset and its syntax tree.
 *
 * <p>{@link telretra.lang.parse.Parser#parse(java.util.List)} takes the tokens of
 * {@link telretra.lang.preprocess.Preprocessor} and gives an {@link telretra.lang.parse.Ast.Unit}
 * plus syntax diagnostics. Every node carries the {@link telretra.lang.source.Span} of its text
 * (a token that came from a macro carries the span of the macro's use). Broken text still gives a
 * tree: a broken statement is skipped up to its {@code ;} or block end, and a missing operand
 * becomes an {@link telretra.lang.parse.Ast.Error}. The tree is syntax only; names and types are
 * resolved by {@link telretra.lang.check.Checker}.
 *
 * <p>Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.lang.parse;

import org.jspecify.annotations.NullMarked;
