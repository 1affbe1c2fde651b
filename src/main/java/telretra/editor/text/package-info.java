/**
 * Makes non-null the default for every type use in this package, as JSpecify defines.
 */
@NullMarked
package telretra.editor.text;

import org.jspecify.annotations.NullMarked;
