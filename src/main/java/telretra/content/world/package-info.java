/**
 * The engine's world: positions, blocks, items, entities and the ports a host implements.
 * No Minecraft type appears here. Members are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.content.world;

import org.jspecify.annotations.NullMarked;
