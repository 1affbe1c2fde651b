/**
 * Marks the package null-marked, so JSpecify reads unannotated types here as non-null.
 */
@NullMarked
package telretra.common.i18n;

import org.jspecify.annotations.NullMarked;
