/**
 * The checker and the checked, typed tree that code generation reads.
 *
 * <p>{@link telretra.lang.check.Checker#check} resolves every name of an
 * {@link telretra.lang.parse.Ast.Unit} to a {@link telretra.lang.check.Symbol}, gives every
 * expression its {@link telretra.lang.check.Type}, and builds a
 * {@link telretra.lang.check.Checked.Program}: the globals with their initializers, the defined
 * functions with their parameters, locals and bodies, and the library and API functions called.
 * Implicit conversions, array decay and indexing are explicit nodes, so a code generator needs
 * no type rules of its own: it lays out the symbols by {@link telretra.lang.check.Type#size()},
 * evaluates the expressions as their nodes say, and calls a {@code FUNCTION} symbol's
 * {@link telretra.lang.check.Checked.Function}, a {@code LIBRARY} symbol's native by name and an
 * {@code API} symbol's bot action by name.
 *
 * <p>Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.lang.check;

import org.jspecify.annotations.NullMarked;
