// Stands in for Minecraft's LootPool (Yarn loot.LootPool, Mojang LootPool).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.loot.LootPool;

public class class_55 {
    public static class_56 method_347() {
        return new class_56();
    }

    // Stands in for LootPool.Builder (Mojang LootPool.Builder); it keeps what it was given.
    public static class class_56 extends LootPool.Builder {
        private class_5658 rolls = class_44.method_32448(1.0F);
        private final List<class_5341.class_210> conditions = new ArrayList<>();
        private final List<class_79.class_80<?>> entries = new ArrayList<>();

        public class_56() {
        }

        public class_56 method_352(class_5658 rolls) {
            this.rolls = rolls;
            return this;
        }

        public class_56 method_356(class_5341.class_210 condition) {
            // Keeps the condition builder itself, while Minecraft's LootPool.Builder builds it
            // here and stores the condition.
            this.conditions.add(condition);
            return this;
        }

        public class_56 method_351(class_79.class_80<?> entry) {
            this.entries.add(entry);
            return this;
        }

        @Override
        public String toString() {
            return "LootPool{rolls=" + this.rolls + ", conditions=" + this.conditions + ", entries=" + this.entries + "}";
        }
    }
}
