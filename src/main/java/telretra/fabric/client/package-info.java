/**
 * Types in this package are non-null unless marked otherwise.
 */
@NullMarked
package telretra.fabric.client;

import org.jspecify.annotations.NullMarked;
