/**
 * The blocks view of a C file. The text is the one source of truth: the
 * {@link telretra.lang.blocks.Projector} projects it into a
 * {@link telretra.lang.blocks.BlockDocument} whose {@link telretra.lang.blocks.Block}s know
 * their source offsets, and {@link telretra.lang.blocks.BlockEdits} turns a
 * {@link telretra.lang.blocks.BlockEdit} gesture back into the text edits of one
 * {@link telretra.lang.blocks.BlockChange}. The {@link telretra.lang.blocks.Palette} lists the
 * blocks that can be placed.
 *
 * <p>Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.lang.blocks;

import org.jspecify.annotations.NullMarked;
