package telretra.content.model;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.world.BlockPattern;
import telretra.content.world.BlockPos;
import telretra.content.world.Direction;
import telretra.content.world.Region;

/**
 * A place missions are played in, in arena-local coordinates.
 *
 * @param template the Minecraft structure the arena is built from
 * @param layout the arena's blocks as authored, or null when only the structure holds them
 */
public record Arena(
        ContentId id,
        ContentId template,
        Region bounds,
        Map<String, SpawnPoint> spawns,
        Map<String, Region> regions,
        @Nullable Layout layout) {

    /**
     * Only template and bounds are required; spawns and regions default to empty, and layout may
     * stay null.
     */
    public Arena {
        Objects.requireNonNull(template, "template");
        Objects.requireNonNull(bounds, "bounds");
        // Map.copyOf makes the maps unmodifiable and rejects null keys or values, so a pack entry
        // holding a null fails here.
        spawns = Map.copyOf(Objects.requireNonNullElse(spawns, Map.of()));
        regions = Map.copyOf(Objects.requireNonNullElse(regions, Map.of()));
    }

    /** The extent of the bounds along each axis. */
    public BlockPos size() {
        // Built from the bounds' own extents rather than from the authored layout.
        return new BlockPos(bounds.sizeX(), bounds.sizeY(), bounds.sizeZ());
    }

    public Optional<Region> region(String name) {
        return Optional.ofNullable(regions.get(name));
    }

    public Optional<SpawnPoint> spawn(String name) {
        return Optional.ofNullable(spawns.get(name));
    }

    public Optional<Layout> embeddedLayout() {
        return Optional.ofNullable(layout);
    }

    /** Where and facing which way an automaton appears. */
    public record SpawnPoint(BlockPos position, Direction facing) {
        public SpawnPoint {
            Objects.requireNonNull(position, "position");
            // A spawn point written without a facing looks north.
            facing = Objects.requireNonNullElse(facing, Direction.NORTH);
        }
    }

    /** The authored blocks of the arena. */
    public record Layout(BlockPattern pattern) {
    }
}
