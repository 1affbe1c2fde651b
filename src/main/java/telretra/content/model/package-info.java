/**
 * Makes types in this package non-null by default under JSpecify.
 */
@NullMarked
package telretra.content.model;

import org.jspecify.annotations.NullMarked;
