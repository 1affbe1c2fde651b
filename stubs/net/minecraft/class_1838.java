// Stands in for Minecraft's ItemUsageContext (Yarn item.ItemUsageContext, Mojang UseOnContext).
package net.minecraft;

import org.jspecify.annotations.Nullable;

public class class_1838 {
    private final class_1937 world;
    private final @Nullable class_1657 player;
    private final class_1268 hand;
    private final class_3965 hit;
    private final class_1799 stack;

    /** A player using the item in {@code hand} on the block {@code hit} names. */
    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this(player.method_37908(), player, hand, player.method_5998(hand), hit);
    }

    protected class_1838(class_1937 world, @Nullable class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    public class_1937 method_8045() {
        return this.world;
    }

    public @Nullable class_1657 method_8036() {
        return this.player;
    }

    public class_2338 method_8037() {
        return this.hit.blockPos();
    }

    public class_2350 method_8038() {
        return this.hit.side();
    }

    public class_1799 method_8041() {
        return this.stack;
    }

    /** The horizontal direction the player looks in: yaw 0 south, 90 west, 180 north, 270 east. */
    public class_2350 method_8042() {
        // With no player, yaw 0 gives south here; Minecraft answers north when there is no player.
        int quarter = class_3532.method_15357(this.method_8044() / 90.0 + 0.5) & 3;
        return switch (quarter) {
            case 0 -> class_2350.SOUTH;
            case 1 -> class_2350.WEST;
            case 2 -> class_2350.NORTH;
            default -> class_2350.EAST;
        };
    }

    public float method_8044() {
        return this.player == null ? 0.0F : this.player.method_36454();
    }

    class_1268 hand() {
        return this.hand;
    }

    class_3965 hit() {
        return this.hit;
    }
}
