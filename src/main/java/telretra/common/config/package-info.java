/**
 * Parameters, fields and returns in this package are non-null unless annotated Nullable.
 */
@NullMarked
package telretra.common.config;

import org.jspecify.annotations.NullMarked;
