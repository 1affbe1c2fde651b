/**
 * Null-marks the content package, so unannotated types like problem fields are non-null.
 */
@NullMarked
package telretra.content;

import org.jspecify.annotations.NullMarked;
