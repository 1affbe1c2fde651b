/**
 * Makes unannotated type uses in this package non-null, following JSpecify.
 */
@NullMarked
package telretra.lang.vm;

import org.jspecify.annotations.NullMarked;
