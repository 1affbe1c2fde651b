package telretra.content.world;

/** The blocks of a world. */
public interface WorldAccess {

    /** Every position a block may be read or set at. */
    Region bounds();

    /** The block at {@code pos}; air outside the bounds. */
    BlockState blockAt(BlockPos pos);

    /** Sets a block with no actor: only the bounds and the host's own limits apply. */
    boolean setBlock(BlockPos pos, BlockState state);

    /**
     * Sets a block for {@code actor}, so the host may add its own rules for
     * that actor; with none, the same as {@link #setBlock(BlockPos, BlockState)}.
     */
    default boolean setBlock(long actor, BlockPos pos, BlockState state) {
        // The actor is dropped. Callers acting for an automaton should use this overload so the
        // host's rules for it can apply.
        return setBlock(pos, state);
    }
}
