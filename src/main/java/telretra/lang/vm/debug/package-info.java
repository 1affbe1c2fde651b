/**
 * Makes unannotated type uses in this package non-null, following JSpecify.
 */
@NullMarked
package telretra.lang.vm.debug;

import org.jspecify.annotations.NullMarked;
