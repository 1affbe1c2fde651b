/**
 * Under JSpecify, unannotated types in the payload transport code are non-null.
 */
@NullMarked
package telretra.compat.transport;

import org.jspecify.annotations.NullMarked;
