/**
 * Makes unannotated types in this package non-null by default, following JSpecify.
 */
@NullMarked
package telretra.common;

import org.jspecify.annotations.NullMarked;
