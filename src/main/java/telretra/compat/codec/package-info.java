/**
 * Unannotated types in these codec helpers count as non-null under JSpecify.
 */
@NullMarked
package telretra.compat.codec;

import org.jspecify.annotations.NullMarked;
