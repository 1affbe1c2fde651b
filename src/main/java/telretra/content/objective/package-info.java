/**
 * Judging a mission run: the objectives met, the stars earned and the numbers of the run.
 * Members are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.content.objective;

import org.jspecify.annotations.NullMarked;
