/**
 * The blocks view's pieces that do not draw: the sentences blocks read as, their layout, the
 * field editor, and what is spoken about them.
 *
 * <p>Parameters and returns in this package are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.editor.blocks;

import org.jspecify.annotations.NullMarked;
