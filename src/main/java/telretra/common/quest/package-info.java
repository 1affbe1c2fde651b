/**
 * Under JSpecify, types in this package are non-null unless marked nullable.
 */
@NullMarked
package telretra.common.quest;

import org.jspecify.annotations.NullMarked;
