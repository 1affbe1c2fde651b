/**
 * Types in this package are non-null unless marked otherwise.
 */
@NullMarked
package telretra.fabric.net;

import org.jspecify.annotations.NullMarked;
