/**
 * Makes unannotated type usages in this package non-null by default, per JSpecify.
 */
@NullMarked
package telretra.editor.codex;

import org.jspecify.annotations.NullMarked;
