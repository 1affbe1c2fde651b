/**
 * A player's progress through the missions and the rules that move it on: unlocking, hints and
 * the codex entries a report points to. Members are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.content.progression;

import org.jspecify.annotations.NullMarked;
