// Stands in for Fabric API's FabricCreativeModeTabOutput: the items a creative tab shows, in order.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1935;

public final class FabricCreativeModeTabOutput {
    private final List<class_1792> items = new ArrayList<>();

    public void accept(class_1935 item) {
        this.items.add(item.method_8389());
    }

    /** Host side: what was added, in order. */
    public List<class_1792> items() {
        return List.copyOf(this.items);
    }
}
