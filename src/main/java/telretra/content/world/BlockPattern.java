package telretra.content.world;

import java.util.Map;

/** A fixed arrangement of blocks; any cell it does not name is air. */
public record BlockPattern(Map<BlockPos, BlockState> blocks) {

    public BlockPattern {
        // Copied so that later changes to the caller's map leave the pattern as it was.
        blocks = Map.copyOf(blocks);
    }

    public BlockState blockAt(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }
}
