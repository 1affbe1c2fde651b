/*
 * Opens a screen built around the given advancement state, then looks up the root identifier there
 * and, if found, selects that entry.
 */
package telretra.compat.canvas;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_457;
import net.minecraft.class_632;

/** Opens a vanilla advancement page. */
public final class AdvancementTab {
    private AdvancementTab() {}

    public static void open(class_310 client, class_632 advancements, class_2960 root) {
        client.method_1507(new class_457(advancements));
        var tab = advancements.method_2863().method_716(root);
        // An unknown root still leaves the screen open, just with no selection call.
        if (tab != null) {
            advancements.method_2864(tab, true);
        }
    }
}
