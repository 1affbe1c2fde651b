package telretra.common.automaton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

import telretra.common.terminal.TerminalBlockEntity;

/** Where builders may grow things: only near their owner's beacons. */
public final class ConstructionZone {
    /** Axis-aligned reach of a beacon, in blocks. */
    public static final int RADIUS = 16;

    private ConstructionZone() {
    }

    /** Is `target` within [RADIUS] of any of `beacons`? Pure geometry. */
    static boolean contains(Collection<class_2338> beacons, class_2338 target) {
        for (class_2338 beacon : beacons) {
            // Per-axis distance, so the reach is a 33-block cube centred on the beacon; corners
            // count as inside.
            if (Math.abs(beacon.method_10263() - target.method_10263()) <= RADIUS
                    && Math.abs(beacon.method_10264() - target.method_10264()) <= RADIUS
                    && Math.abs(beacon.method_10260() - target.method_10260()) <= RADIUS) {
                return true;
            }
        }
        return false;
    }

    /** May `owner` grow blocks at `target` in this level? True only via one of their own beacons. */
    public static boolean inZone(class_3218 level, UUID owner, class_2338 target) {
        List<class_2338> beacons = new ArrayList<>();
        // Only beacons found by around are considered, and of those only the ones owned by this
        // owner; an unowned beacon never matches.
        for (ConstructionBeaconBlockEntity beacon :
                TerminalBlockEntity.around(level, target, ConstructionBeaconBlockEntity.class)) {
            if (beacon.owner().map(owner::equals).orElse(false)) {
                beacons.add(beacon.method_11016());
            }
        }
        return contains(beacons, target);
    }
}
