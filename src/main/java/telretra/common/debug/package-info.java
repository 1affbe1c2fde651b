/**
 * The Black Box: the stop report a paused, stopped or failed program sends to its owner's
 * editor, and the debug operations the editor sends back. Members are non-null unless annotated
 * otherwise.
 */
@NullMarked
package telretra.common.debug;

import org.jspecify.annotations.NullMarked;
