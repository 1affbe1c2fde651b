// Stands in for Minecraft's GenericContainerScreenHandler (Yarn screen.GenericContainerScreenHandler, Mojang ChestMenu).
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final int rows;

    /** A chest menu of {@code rows} rows over {@code inventory}. */
    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        // No slots are built and the rows are not checked against the inventory here.
        super(syncId);
        this.inventory = inventory;
        this.rows = rows;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /** The inventory the menu shows. */
    public class_1263 method_7629() {
        return this.inventory;
    }
}
