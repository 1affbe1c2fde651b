/**
 * Running programs without Minecraft: an arena held in memory, mission replays and the codex's
 * "Try it". Members are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.content.sim;

import org.jspecify.annotations.NullMarked;
