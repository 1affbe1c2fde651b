/*
 * Gives the beacon block its own ConstructionBeaconBlockEntity. When a player places the block, it
 * stamps that player's UUID onto the block entity as owner and logs the placement.
 * ConstructionZone.inZone later keeps only beacons whose owner matches.
 */
package telretra.common.automaton;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;

import org.jspecify.annotations.Nullable;

import telretra.common.playtest.PlaytestLog;
import telretra.compat.base.TelretraEntityBlock;

/** A beacon block that marks a construction zone for the player who placed it. */
public final class ConstructionBeaconBlock extends TelretraEntityBlock {
    public ConstructionBeaconBlock(class_4970.class_2251 properties) {
        super(properties, ConstructionBeaconBlock::new);
    }

    /**
     * Each placed block gets a fresh block entity at pos, with no owner until placement sets one.
     */
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new ConstructionBeaconBlockEntity(pos, state);
    }

    /** Records the placing player as the beacon's owner. */
    @Override
    public void method_9567(
            class_1937 level,
            class_2338 pos,
            class_2680 state,
            @Nullable class_1309 placer,
            class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // The owner is set and the placement logged only when all three checks pass. A non-player
        // placer, or a different block entity at pos, leaves the owner empty.
        if (level instanceof class_3218
                && placer instanceof class_1657 player
                && level.method_8321(pos) instanceof ConstructionBeaconBlockEntity beacon) {
            beacon.setOwner(player.method_5667());
            PlaytestLog.global()
                    .sandbox(level.method_8510(), player.method_5667(), "beacon_placed");
        }
    }
}
