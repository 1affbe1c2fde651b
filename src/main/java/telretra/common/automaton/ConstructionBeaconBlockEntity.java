/*
 * Stores an optional owner UUID that the beacon block sets on placement and ConstructionZone
 * compares against. It is written and read under OWNER_KEY with the same UUID_INTS codec, so it
 * survives saving.
 */
package telretra.common.automaton;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraContent;
import telretra.common.persistence.TelretraCodecs;
import telretra.compat.base.TelretraBlockEntity;
import telretra.compat.data.DataIn;
import telretra.compat.data.DataOut;

/** Holds the UUID of the player who placed the beacon. */
public final class ConstructionBeaconBlockEntity extends TelretraBlockEntity {
    public static final String OWNER_KEY = "telretra_owner";
    private @Nullable UUID owner;

    public ConstructionBeaconBlockEntity(class_2338 pos, class_2680 state) {
        super(TelretraContent.CONSTRUCTION_BEACON_BLOCK_ENTITY, pos, state);
    }

    public Optional<UUID> owner() {
        return Optional.ofNullable(owner);
    }

    /**
     * Package-private, so only code in this package, such as the beacon block's placement hook,
     * can assign the owner.
     */
    void setOwner(UUID owner) {
        this.owner = owner;
        method_5431();
    }

    @Override
    public void loadData(DataIn in) {
        // An absent entry leaves the owner null, so owner() reports empty.
        this.owner = in.get(OWNER_KEY, TelretraCodecs.UUID_INTS).orElse(null);
    }

    @Override
    public void saveData(DataOut out) {
        // The owner is still null for a beacon that was never claimed, hence putNullable.
        out.putNullable(OWNER_KEY, TelretraCodecs.UUID_INTS, owner);
    }
}
