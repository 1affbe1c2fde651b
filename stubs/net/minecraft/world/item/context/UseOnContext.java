// Stands in for Minecraft's UseOnContext (Mojang name), over the host's class_1838.
package net.minecraft.world.item.context;

import net.minecraft.class_1838;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class UseOnContext {
    private final class_1838 context;

    /**
     * Wraps the host's context, unlike Minecraft's constructor, which takes the player, hand and
     * block hit.
     */
    public UseOnContext(class_1838 context) {
        this.context = context;
    }

    public Level getLevel() {
        return this.context.method_8045();
    }

    public BlockPos getClickedPos() {
        return this.context.method_8037();
    }

    public @Nullable Player getPlayer() {
        return this.context.method_8036();
    }

    public ItemStack getItemInHand() {
        return this.context.method_8041();
    }
}
