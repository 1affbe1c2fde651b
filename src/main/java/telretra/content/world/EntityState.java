package telretra.content.world;

import telretra.content.ContentId;

/** An entity as the engine sees it. */
public record EntityState(long id, ContentId type, BlockPos position, Direction facing) {

    /** The same entity standing at {@code pos}. */
    public EntityState at(BlockPos pos) {
        // Only the position changes; the id, type and facing are kept.
        return new EntityState(id, type, pos, facing);
    }
}
