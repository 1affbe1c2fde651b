// Stands in for Minecraft's PlayerInventory (Yarn entity.player.PlayerInventory, Mojang Inventory).
package net.minecraft;

import net.minecraft.world.entity.player.Inventory;

/**
 * Holds only the 36 main slots, without the armor and offhand slots of Minecraft's player
 * inventory, so method_5439 gives 36 instead of 41.
 */
public class class_1661 extends Inventory implements class_1263 {
    /** The hotbar slot in the main hand. */
    public int field_7545;

    private final class_1657 player;
    private final class_2371<class_1799> main = class_2371.method_10213(36, class_1799.field_8037);

    class_1661(class_1657 player) {
        this.player = player;
    }

    /** Adds the stack to matching stacks, then to empty slots; what is left is dropped at the player. */
    public void method_7398(class_1799 stack) {
        // Merging scans from slot 0, while Minecraft first tries the selected hotbar slot and the
        // offhand.
        for (int slot = 0; slot < this.main.size() && !stack.method_7960(); slot++) {
            class_1799 held = this.main.get(slot);
            if (!held.method_7960() && held.method_7909() == stack.method_7909()
                    && java.util.Objects.equals(held.method_7969(), stack.method_7969())) {
                int moved = Math.min(stack.method_7947(), held.method_7914() - held.method_7947());
                if (moved > 0) {
                    held.method_7933(moved);
                    stack.method_7934(moved);
                }
            }
        }
        for (int slot = 0; slot < this.main.size() && !stack.method_7960(); slot++) {
            if (this.main.get(slot).method_7960()) {
                class_1799 placed = stack.method_7972();
                placed.method_7939(Math.min(stack.method_7947(), stack.method_7914()));
                stack.method_7934(placed.method_7947());
                this.main.set(slot, placed);
            }
        }
        if (!stack.method_7960()) {
            class_1542 drop = new class_1542(this.player.method_37908(), this.player.method_23317(),
                    this.player.method_23318(), this.player.method_23321(), stack.method_7972());
            drop.method_6988();
            this.player.method_37908().method_8649(drop);
            stack.method_7939(0);
        }
    }

    @Override
    public int method_5439() {
        return this.main.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < this.main.size() ? this.main.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.main.set(slot, stack);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return class_1262.split(this.main, slot, amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 taken = this.method_5438(slot);
        this.main.set(slot, class_1799.field_8037);
        return taken;
    }

    /**
     * Does nothing here, where Minecraft counts each change.
     */
    @Override
    public void method_5431() {
    }

    /** The slots and the selected one, as saved with the player. */
    class_2487 save() {
        class_2487 tag = class_1262.method_5426(new class_2487(), this.main);
        tag.method_10566("SelectedItemSlot", new class_2497(this.field_7545));
        return tag;
    }

    void load(class_2487 tag) {
        this.main.replaceAll(stack -> class_1799.field_8037);
        class_1262.method_5429(tag, this.main);
        if (tag.method_10580("SelectedItemSlot") instanceof class_2514 slot) {
            this.field_7545 = slot.number().intValue();
        }
    }

    /** The stack in the selected hotbar slot. */
    class_1799 selected() {
        return this.method_5438(this.field_7545);
    }
}
