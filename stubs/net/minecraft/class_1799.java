// Stands in for Minecraft's ItemStack (Yarn item.ItemStack, Mojang ItemStack).
package net.minecraft;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Holds an item, a count and an optional compound tag much as Minecraft's stack does, with the
 * differences marked below.
 */
public class class_1799 extends ItemStack {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final @Nullable class_1792 item;
    private int count;
    private @Nullable class_2487 nbt;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(@Nullable class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** The item; air for the empty stack. */
    public class_1792 method_7909() {
        return this.method_7960() ? class_2246.AIR_ITEM : this.item;
    }

    public int method_7947() {
        return this.method_7960() ? 0 : this.count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7933(int amount) {
        this.count += amount;
    }

    public void method_7934(int amount) {
        this.count -= amount;
    }

    public int method_7914() {
        return this.method_7909().maxCount();
    }

    public boolean method_7960() {
        return this == field_8037 || this.item == null || this.item == class_2246.AIR_ITEM || this.count <= 0;
    }

    /** A deep copy, tag included. */
    public class_1799 method_7972() {
        if (this.method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(this.item, this.count);
        copy.nbt = this.nbt == null ? null : this.nbt.method_10553();
        return copy;
    }

    public boolean method_31574(class_1792 item) {
        return this.method_7909() == item;
    }

    /** The custom name when there is one, else the item's name. */
    public class_2561 method_7964() {
        class_2487 display = this.nbt == null ? null : this.nbt.method_10580("display") instanceof class_2487 d ? d : null;
        if (display != null && display.method_10580("Name") instanceof class_2519 name) {
            return class_2561.method_43470(name.value());
        }
        return this.method_7909().method_7864(this);
    }

    public @Nullable class_2487 method_7969() {
        return this.nbt;
    }

    public void method_7980(@Nullable class_2487 nbt) {
        this.nbt = nbt;
    }

    public boolean method_7985() {
        return this.nbt != null && !this.nbt.method_33133();
    }

    public void method_7983(String key) {
        if (this.nbt != null) {
            this.nbt.method_10551(key);
            if (this.nbt.method_33133()) {
                this.nbt = null;
            }
        }
    }

    /** Sets the display name, kept as its rendered text under the tag's display.Name. */
    public class_1799 method_7977(class_2561 name) {
        // The name is kept as a plain string, and method_7964 reads it back as literal text,
        // whereas Minecraft stores and parses JSON text, so styling is lost here.
        if (this.nbt == null) {
            this.nbt = new class_2487();
        }
        class_2487 display = this.nbt.method_10562("display");
        display.method_10566("Name", new class_2519(name.getString()));
        this.nbt.method_10566("display", display);
        return this;
    }

    public boolean method_7938() {
        return this.nbt != null && this.nbt.method_10562("display").method_10545("Name");
    }

    /** Writes id, Count and tag into {@code into} and returns it. */
    public class_2487 method_7953(class_2487 into) {
        into.method_10566("id", new class_2519(String.valueOf(class_2378.field_11142.method_10221(this.method_7909()))));
        into.method_10566("Count", new class_2481((byte) this.method_7947()));
        if (this.nbt != null) {
            into.method_10566("tag", this.nbt.method_10553());
        }
        return into;
    }

    /** The stack {@link #method_7953} wrote; EMPTY for an unknown item. */
    public static class_1799 method_7915(class_2487 tag) {
        if (!(tag.method_10580("id") instanceof class_2519 id)) {
            return field_8037;
        }
        Optional<class_1792> item = class_2378.field_11142.method_17966(new class_2960(id.value()));
        if (item.isEmpty()) {
            return field_8037;
        }
        // A missing Count gives 1 here, while Minecraft reads it as a byte, so a missing one gives
        // 0 and an empty stack.
        int count = tag.method_10580("Count") instanceof class_2514 number ? number.number().intValue() : 1;
        class_1799 stack = new class_1799(item.get(), count);
        if (tag.method_10580("tag") instanceof class_2487 nbt) {
            stack.nbt = nbt.method_10553();
        }
        return stack.method_7960() ? field_8037 : stack;
    }

    public Optional<?> method_32347() {
        // Always empty here, while Minecraft asks the item, so items such as bundles have tooltip
        // data.
        return Optional.empty();
    }

    @Override
    public String toString() {
        return this.method_7947() + " " + this.method_7909();
    }
}
