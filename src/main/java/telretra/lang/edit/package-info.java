/**
 * The editing services over the front end: completion, signature help, hover, go to definition
 * and folding for the files of a {@link telretra.lang.edit.Workspace}, answered by
 * {@link telretra.lang.edit.EditingService}, plus the index of library functions the editor and
 * the codex show. Positions are 0-based lines and characters.
 *
 * <p>Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.lang.edit;

import org.jspecify.annotations.NullMarked;
