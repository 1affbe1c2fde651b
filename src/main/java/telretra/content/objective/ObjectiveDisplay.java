package telretra.content.objective;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import telretra.content.model.Arena;
import telretra.content.model.Mission;
import telretra.content.model.Objective;
import telretra.content.world.BlockPos;
import telretra.content.world.BlockState;
import telretra.content.world.Region;
import telretra.content.world.WorldSnapshot;

/**
 * What the arena shows of a mission's objectives, in arena-local coordinates.
 *
 * @param holograms blocks still to be built, drawn as ghosts
 * @param markers outlined regions
 */
public record ObjectiveDisplay(Map<BlockPos, BlockState> holograms, List<Marker> markers) {

    /**
     * The collections are copied so the display cannot change later, and null keys, values or
     * elements are rejected.
     */
    public ObjectiveDisplay {
        holograms = Map.copyOf(holograms);
        markers = List.copyOf(markers);
    }

    /** The display of {@code mission} in {@code arena} as it stands in {@code snapshot}. */
    public static ObjectiveDisplay of(Mission mission, Arena arena, TargetResolver targets, WorldSnapshot snapshot) {
        // Markers come in objective order, then forbidden regions, then protected ones. A region
        // may be outlined twice if two sources name it.
        List<Marker> markers = new ArrayList<>();
        for (Objective objective : mission.objectives()) {
            // Only Reach and Deliver have a region to outline. Clear names a region too but is
            // left unmarked.
            switch (objective) {
                case Objective.Reach reach -> mark(markers, arena, reach.region(), Kind.EXIT);
                case Objective.Deliver deliver -> mark(markers, arena, deliver.region(), Kind.CHEST);
                default -> {
                    // nothing to outline
                }
            }
        }
        mission.constraints().forbiddenRegions().forEach(name -> mark(markers, arena, name, Kind.DANGER));
        mission.constraints().protectedRegions().forEach(name -> mark(markers, arena, name, Kind.PROTECTED));
        // No objective asks for a structure to be built, so no cell waits as a ghost.
        return new ObjectiveDisplay(Map.of(), markers);
    }

    /**
     * A name the arena lacks adds nothing, so the display never fails on a region that is not
     * there.
     */
    private static void mark(List<Marker> markers, Arena arena, String region, Kind kind) {
        arena.region(region).ifPresent(bounds -> markers.add(new Marker(bounds, kind)));
    }

    public record Marker(Region bounds, Kind kind) {
    }

    public enum Kind {
        EXIT,
        DANGER,
        PROTECTED,
        CHEST
    }
}
