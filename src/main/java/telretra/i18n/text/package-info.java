/**
 * Every type in this package is non-null unless marked nullable.
 */
@NullMarked
package telretra.i18n.text;

import org.jspecify.annotations.NullMarked;
