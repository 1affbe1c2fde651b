// Stands in for Minecraft's CompoundTag (Mojang name); every compound is a class_2487, which holds the entries.
package net.minecraft.nbt;

import net.minecraft.class_2487;
import net.minecraft.class_2520;

public abstract class CompoundTag implements class_2520 {
    protected CompoundTag() {
    }

    public boolean contains(String key) {
        return ((class_2487) this).method_10545(key);
    }

    public CompoundTag copy() {
        return ((class_2487) this).method_10553();
    }
}
