package telretra.compat.text;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/** Builds text for something shown to a player, one factory per kind of text. */
public final class Texts {

    /**
     * Only static factories.
     */
    private Texts() {}

    /** Fixed text that looks nothing up. */
    public static class_5250 literal(String content) { return class_2561.method_43470(content); }

    /** Text looked up by translation key in the viewer's language, with arguments filled in. */
    public static class_5250 translatable(String key, Object... args) { return class_2561.method_43469(key, args); }

    /** Empty text, to carry formatting or children. */
    public static class_5250 empty() { return class_2561.method_43473(); }

    /** The key bound to a binding. It resolves against the player's own binding, so it survives a rebind. */
    public static class_5250 keybind(String key) { return class_2561.method_43472(key); }

}
