// Stands in for Minecraft's StructureTemplate (Yarn structure.StructureTemplate, Mojang StructureTemplate).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

public class class_3499 {
    private final List<Block> blocks;

    private class_3499(List<Block> blocks) {
        this.blocks = blocks;
    }

    /** Copies the template's blocks (and their block-entity data) into the world at {@code pos}. */
    public boolean method_15172(class_5425 world, class_2338 pos, class_2338 pivot, class_3492 settings, class_5819 random, int flags) {
        // Always returns true here, and applies no rotation, mirror, pivot, bounds or entities;
        // the game applies those and returns false for a template without blocks.
        class_3218 level = world.method_8410();
        for (Block block : this.blocks) {
            if (!settings.keeps(block.state())) {
                continue;
            }
            class_2338 at = pos.method_10069(block.pos().method_10263(), block.pos().method_10264(), block.pos().method_10260());
            level.method_8652(at, block.state(), flags);
            class_2586 blockEntity = level.method_8321(at);
            if (blockEntity != null && block.nbt() != null) {
                blockEntity.method_11014(block.nbt());
            }
        }
        return true;
    }

    /** A template read from the structure file format: "palette" and "blocks" with "pos", "state" and "nbt". */
    static class_3499 read(class_2487 tag) {
        List<class_2680> palette = new ArrayList<>();
        class_2499 paletteTag = tag.method_10554("palette", 10);
        if (paletteTag.isEmpty()) {
            class_2499 palettes = tag.method_10554("palettes", 9);
            if (!palettes.isEmpty()) {
                paletteTag = (class_2499) palettes.get(0);
            }
        }
        for (class_2520 entry : paletteTag) {
            palette.add(class_2512.method_10681((class_2487) entry));
        }
        List<Block> blocks = new ArrayList<>();
        for (class_2520 element : tag.method_10554("blocks", 10)) {
            class_2487 entry = (class_2487) element;
            class_2499 pos = entry.method_10554("pos", 3);
            int index = entry.method_10580("state") instanceof class_2514 number ? number.number().intValue() : -1;
            if (pos.size() == 3 && index >= 0 && index < palette.size()) {
                class_2338 at = new class_2338(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2));
                class_2487 nbt = entry.method_10580("nbt") instanceof class_2487 data ? data : null;
                blocks.add(new Block(at, palette.get(index), nbt));
            }
        }
        return new class_3499(List.copyOf(blocks));
    }

    private static int intAt(class_2499 list, int index) {
        return ((class_2514) list.get(index)).number().intValue();
    }

    /** One block of the template, relative to its corner. */
    private record Block(class_2338 pos, class_2680 state, @Nullable class_2487 nbt) {
    }
}
