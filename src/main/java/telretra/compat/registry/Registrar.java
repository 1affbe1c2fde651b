package telretra.compat.registry;

import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3614;
import net.minecraft.class_3620;
import net.minecraft.class_4970;

import telretra.common.TelretraMod;
import telretra.common.content.SummonEgg;
import telretra.compat.loader.Enlist;

/** Every piece of content the mod ships, declared in one place.
 *
 * <p>Each method takes a path that Telretra namespaces, so the identifier is written once, and a settings
 * object instead of a chain of builder calls.
 *
 * <p>Each call <b>records and returns its object in one motion</b>, so in an initializer a thing is
 * declared and bound at once. The recorded content is installed by {@link #registerAll()}. */
public final class Registrar {

    /** Records what was declared until {@link #registerAll()} installs it. */
    private static final Ledger ledger = new Ledger();

    /**
     * Only static factories; nothing is meant to be instantiated.
     */
    private Registrar() {}

    /** Declares a block and returns it. */
    public static <B extends class_2248> B block(String path, Function<class_4970.class_2251, B> constructor, BlockSettings settings) {
        // Every block shares one material; only the map color varies, chosen by the settings'
        // tint.
        var properties = class_4970.class_2251.method_9639(class_3614.field_15953, tintOf(settings.tint()))
            .method_9629(settings.hardness(), settings.resistance());

        // The constructor is supplied, not hardcoded, so each block can be its own subclass.
        var block = constructor.apply(properties);

        // Recorded now, registered later; the block is usable as a field value before registration
        // happens.
        ledger.add(Ledger.Kind.BLOCK, path, block);
        return block;
    }

    /** The item that places a block. */
    public static class_1747 blockItem(String path, class_2248 block) {
        // Block items always land in the same creative tab as other items, through tabbed().
        var item = new class_1747(block, tabbed());

        ledger.add(Ledger.Kind.ITEM, path, item);
        return item;
    }

    /** Declares an item and returns it.
     *
     * <p>The constructor is supplied so each item can be its own subclass. A method reference takes the new
     * settings directly. */
    public static <I extends class_1792> I item(String path, Function<class_1792.class_1793, I> constructor, ItemSettings settings) {
        // A fresh settings object per item, so one item's stack size never leaks into another's.
        var properties = tabbed();

        // 64 is already the default, so the stack size is only set when it differs.
        if (settings.stackSize() != ItemSettings.DEFAULT.stackSize()) properties.method_7889(settings.stackSize());

        // The constructor receives settings already carrying the tab and any stack size, so
        // subclasses need not set them.
        var item = constructor.apply(properties);

        ledger.add(Ledger.Kind.ITEM, path, item);
        return item;
    }

    /** A creature's spawn egg. Needs the creature, so it is declared after its {@link #entity}. */
    public static class_1792 spawnEgg(String path, class_1299<?> type) {
        // Takes the entity type directly, so the entity field must already be initialized;
        // declared out of order, the egg would hold null.
        var item = new SummonEgg(type, tabbed());

        ledger.add(Ledger.Kind.ITEM, path, item);
        return item;
    }

    /** Declares a block entity type for the blocks that carry one. The factory is usually the block entity's
     * two-argument constructor - a method reference. The type itself is built by {@link Enlist}. */
    public static <T extends class_2586> class_2591<T> blockEntity(String path, BlockEntityFactory<T> factory, class_2248... blocks) {
        // The type is tied to exactly the blocks passed; a block left out cannot hold this block
        // entity.
        var type = Enlist.blockEntityType(factory, blocks);

        ledger.add(Ledger.Kind.BLOCK_ENTITY, path, type);
        return type;
    }

    /** Declares an entity as an {@link class_1311#field_17715 ambient} creature. */
    public static <E extends class_1297> class_1299<E> entity(String path, class_1299.class_4049<E> factory, EntitySettings settings) {
        // Every entity is ambient, whatever the settings say; the spawn group is not configurable
        // here.
        var type = class_1299.class_1300.method_5903(factory, class_1311.field_17715)
            .method_17687(settings.width(), settings.height())
            .method_27300(settings.updateInterval())
            // The type is built under this mod's namespaced id.
            .method_5905(TelretraMod.id(path).toString());

        // The type is built with its full id string but recorded under the bare path, like every
        // other kind.
        ledger.add(Ledger.Kind.ENTITY, path, type);
        return type;
    }

    /** Declares a stat and returns its id. A stat has no object to keep, so the id is what comes back. */
    public static class_2960 stat(String path, StatFormat format) {
        // The format travels in the ledger in place of an object, since the stat id alone is
        // registered.
        ledger.add(Ledger.Kind.STAT, path, format);
        return TelretraMod.id(path);
    }

    /** Installs everything declared so far. */
    public static void registerAll() { Enlist.registerAll(ledger.drain()); }

    /**
     * Every item this class builds goes into the same creative tab.
     */
    private static class_1792.class_1793 tabbed() { return new class_1792.class_1793().method_7892(class_1761.field_7914); }

    /** Exhaustive, no default - a tint added later refuses to compile here rather than taking a neighbor's
     * color silently. */
    private static class_3620 tintOf(Tint tint) {
        // A switch expression over an enum must cover every constant, which is what makes a
        // missing tint a compile error.
        return switch (tint) {
            case METAL -> class_3620.field_16005;
            case COLOR_GREEN -> class_3620.field_15995;
            case WOOD -> class_3620.field_15996;
            case DIAMOND -> class_3620.field_15983;
            case COLOR_BLACK -> class_3620.field_16009;
            case COLOR_ORANGE -> class_3620.field_15987;
        };
    }

}
