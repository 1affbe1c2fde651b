// Stands in for Minecraft's NbtHelper (Yarn nbt.NbtHelper, Mojang NbtUtils).
package net.minecraft;

public final class class_2512 {
    private class_2512() {
    }

    /** {"Name": block id, "Properties": {name: value}}. */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 tag = new class_2487();
        tag.method_10566("Name", new class_2519(String.valueOf(class_2378.field_11146.method_10221(state.method_26204()))));
        if (!state.method_28501().isEmpty()) {
            class_2487 properties = new class_2487();
            for (class_2769<?> property : state.method_28501()) {
                properties.method_10566(property.method_11899(), new class_2519(valueName(state, property)));
            }
            tag.method_10566("Properties", properties);
        }
        return tag;
    }

    private static <T extends Comparable<T>> String valueName(class_2680 state, class_2769<T> property) {
        return property.method_11901(state.method_11654(property));
    }

    /** The state {@link #method_10686} wrote; air for an unknown block, defaults for unknown values. */
    public static class_2680 method_10681(class_2487 tag) {
        if (!(tag.method_10580("Name") instanceof class_2519 name)) {
            return class_2246.field_10124.method_9564();
        }
        class_2248 block = class_2378.field_11146.method_17966(new class_2960(name.value())).orElse(class_2246.field_10124);
        class_2680 state = block.method_9564();
        class_2487 properties = tag.method_10562("Properties");
        for (String key : properties.method_10541()) {
            class_2769<?> property = block.method_9595().method_11663(key);
            if (property != null && properties.method_10580(key) instanceof class_2519 value) {
                state = with(state, property, value.value());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        return property.method_11900(value).map(parsed -> state.method_11657(property, parsed)).orElse(state);
    }
}
