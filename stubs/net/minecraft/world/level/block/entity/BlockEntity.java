// Stands in for Minecraft's BlockEntity (Mojang name), over class_2586: its load, save and update hooks reach these.
package net.minecraft.world.level.block.entity;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public abstract class BlockEntity extends class_2586 {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    /** The world, kept equal to class_2586's. */
    protected @Nullable Level level;
    /** The position: class_2586's own. */
    protected final class_2338 worldPosition;

    public BlockEntity(class_2591<?> type, BlockPos pos, BlockState state) {
        super(type, (class_2338) pos, (class_2680) state);
        this.worldPosition = this.field_11867;
    }

    public void setChanged() {
        this.method_5431();
    }

    public BlockState getBlockState() {
        return this.method_11010();
    }

    /**
     * The registries argument is ignored in this stub, unlike Minecraft, whose save uses them.
     */
    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        class_2487 tag = new class_2487();
        this.saveAdditional(ValueOutput.of(tag));
        return tag;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new class_2487();
    }

    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return null;
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    @Override
    public void method_31662(class_1937 world) {
        super.method_31662(world);
        this.level = world;
    }

    @Override
    public void method_11014(class_2487 tag) {
        this.loadAdditional(ValueInput.of(tag));
    }

    @Override
    protected void method_11007(class_2487 tag) {
        this.saveAdditional(ValueOutput.of(tag));
    }

    /**
     * Passes an empty registry lookup, where Minecraft builds the update tag with the world's
     * registries.
     */
    @Override
    public class_2487 method_16887() {
        return (class_2487) this.getUpdateTag(REGISTRIES);
    }
}
