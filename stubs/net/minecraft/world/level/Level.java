// Stands in for Minecraft's Level (Mojang name); every world is a class_1937, which holds it.
package net.minecraft.world.level;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public abstract class Level {
    protected Level() {
    }

    private class_1937 self() {
        return (class_1937) this;
    }

    public @Nullable class_2586 getBlockEntity(BlockPos pos) {
        return this.self().method_8321((class_2338) pos);
    }

    /** Sends the block's update to the clients; the stand-in has none. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Plays a sound; the stand-in plays none. */
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public ResourceKey<Level> dimension() {
        return ResourceKey.create(Registries.DIMENSION, this.self().method_27983().method_29177());
    }

    public long getGameTime() {
        return this.self().method_8510();
    }
}
