/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.lang.mirror;

import org.jspecify.annotations.NullMarked;
