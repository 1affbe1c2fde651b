// Stands in for Minecraft's ScreenHandler (Yarn screen.ScreenHandler, Mojang AbstractContainerMenu).
package net.minecraft;

public abstract class class_1703 {
    /**
     * The sync id is not kept here, unlike Minecraft's menu.
     */
    protected class_1703(int syncId) {
    }

    /** Whether the player may keep the menu open. */
    public abstract boolean method_7597(class_1657 player);

    /** Called when the player closes the menu. */
    public void method_7595(class_1657 player) {
    }

    /** Gives every stack of the inventory back to the player and empties it. */
    protected void method_7607(class_1657 player, class_1263 inventory) {
        // Always hands stacks back here; Minecraft drops them when the player is dead or gone.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5441(slot);
            if (!stack.method_7960()) {
                player.method_31548().method_7398(stack);
            }
        }
    }

    /** Resends the menu contents; nothing to send in the stand-in. */
    public void method_34252() {
    }
}
