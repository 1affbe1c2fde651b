/**
 * Parameters, fields and returns in this package are non-null unless annotated Nullable.
 */
@NullMarked
package telretra.common.automaton;

import org.jspecify.annotations.NullMarked;
