/**
 * Marks the workshop package null-marked, so unannotated type usages default to non-null.
 */
@NullMarked
package telretra.common.workshop;

import org.jspecify.annotations.NullMarked;
