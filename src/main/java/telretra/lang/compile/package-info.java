/**
 * Compiling a workspace.
 *
 * <p>{@link telretra.lang.compile.FrontEnd#compile} runs the whole front end (preprocessor,
 * parser, checker, profile gating) on a workspace's main file and answers a
 * {@link telretra.lang.compile.CompilationResult}. A
 * {@link telretra.lang.compile.CompilationResult.Success} carries the diagnostics (warnings),
 * the source line counts, the constructs used and the checked program, from which the back end
 * generates code. {@link telretra.lang.compile.FrontEnd#analyze} gives everything the front end
 * learnt even for broken text, for the editing services.
 *
 * <p>Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.lang.compile;

import org.jspecify.annotations.NullMarked;
