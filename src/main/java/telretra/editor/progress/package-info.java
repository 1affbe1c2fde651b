/**
 * Types in this package are non-null unless marked Nullable.
 */
@NullMarked
package telretra.editor.progress;

import org.jspecify.annotations.NullMarked;
