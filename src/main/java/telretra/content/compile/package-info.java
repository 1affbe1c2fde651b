/**
 * Unannotated types in compilation reports and their entries are non-null under JSpecify.
 */
@NullMarked
package telretra.content.compile;

import org.jspecify.annotations.NullMarked;
