/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.lang.libc;

import org.jspecify.annotations.NullMarked;
