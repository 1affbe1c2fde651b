/**
 * Types in this package are non-null unless marked otherwise.
 */
@NullMarked
package telretra.fabric.progression;

import org.jspecify.annotations.NullMarked;
