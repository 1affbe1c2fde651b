/*
 * Declares the mod's entities, blocks, block entities, block items, spawn eggs and items as static
 * fields, each made through a Registrar call that runs when the class is first initialised. It
 * also adds lookups between these objects. Calling register() initialises the class first, so
 * every field's Registrar call has run before Registrar.registerAll() at its end. Three lookups
 * tie the automaton pieces together: automatonType maps a content id's path to an entity type,
 * automatonItem maps that type to its assembly item, and moduleKit maps a module item to an id
 * whose path automatonType accepts.
 */
package telretra.common;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_1299;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2591;

import telretra.common.automaton.AutomatonItem;
import telretra.common.automaton.ConstructionBeaconBlock;
import telretra.common.automaton.ConstructionBeaconBlockEntity;
import telretra.common.automaton.MinerEntity;
import telretra.common.automaton.Upgrade;
import telretra.common.automaton.UpgradeItem;
import telretra.common.progression.CodexBlock;
import telretra.common.progression.MissionBoardBlock;
import telretra.common.progression.TelretraAdvancements;
import telretra.common.progression.SkillTreeBlock;
import telretra.common.server.CodeScrolls;
import telretra.common.terminal.ConsoleScreenBlock;
import telretra.common.terminal.ConsoleScreenBlockEntity;
import telretra.common.terminal.ProgramDisk;
import telretra.common.terminal.TerminalBlock;
import telretra.common.terminal.TerminalBlockEntity;
import telretra.common.workshop.WorkshopBeaconBlock;
import telretra.compat.marker.Markers;
import telretra.compat.registry.BlockSettings;
import telretra.compat.registry.EntitySettings;
import telretra.compat.registry.ItemSettings;
import telretra.compat.registry.Registrar;
import telretra.compat.registry.Tint;
import telretra.content.ContentId;

/** All registry objects in one place. */
public final class TelretraContent {

    // --- Entities

    public static final class_1299<MinerEntity> MINER = Registrar.entity("miner",
            MinerEntity::new,
            EntitySettings.sized(0.9F, 0.9F));
    /**
     * BUILDER and FARMER reuse the MinerEntity constructor and the same 0.9 by 0.9 size as MINER;
     * the name passed to the registrar is the only argument that differs between the three types.
     */
    public static final class_1299<MinerEntity> BUILDER = Registrar.entity("builder",
            MinerEntity::new,
            EntitySettings.sized(0.9F, 0.9F));
    public static final class_1299<MinerEntity> FARMER = Registrar.entity("farmer",
            MinerEntity::new,
            EntitySettings.sized(0.9F, 0.9F));

    // --- Blocks and block entities

    public static final TerminalBlock TERMINAL = Registrar.block("terminal",
            TerminalBlock::new, BlockSettings.of(Tint.METAL));
    /**
     * TERMINAL must be declared above this field, because static fields initialise in textual
     * order and a block referenced before its own declaration would still be null here.
     */
    public static final class_2591<TerminalBlockEntity> TERMINAL_BLOCK_ENTITY =
            Registrar.blockEntity("terminal", TerminalBlockEntity::new, TERMINAL);
    public static final class_1747 TERMINAL_ITEM = Registrar.blockItem("terminal", TERMINAL);

    /**
     * Program disks stack to 16, like the upgrade items below, while each assembly item stacks to
     * 1.
     */
    public static final ProgramDisk PROGRAM_DISK = Registrar.item("program_disk",
            ProgramDisk::new, ItemSettings.stacking(16));

    public static final SkillTreeBlock SKILL_TREE = Registrar.block("skill_tree",
            SkillTreeBlock::new, BlockSettings.of(Tint.COLOR_GREEN));
    public static final class_1747 SKILL_TREE_ITEM =
            Registrar.blockItem("skill_tree", SKILL_TREE);

    public static final MissionBoardBlock MISSION_BOARD = Registrar.block(
            "mission_board", MissionBoardBlock::new, BlockSettings.of(Tint.WOOD));
    public static final class_1747 MISSION_BOARD_ITEM =
            Registrar.blockItem("mission_board", MISSION_BOARD);

    public static final CodexBlock CODEX =
            Registrar.block("codex", CodexBlock::new, BlockSettings.of(Tint.WOOD));
    public static final class_1747 CODEX_ITEM = Registrar.blockItem("codex", CODEX);

    public static final WorkshopBeaconBlock WORKSHOP_BEACON = Registrar.block(
            "workshop_beacon", WorkshopBeaconBlock::new, BlockSettings.of(Tint.DIAMOND));
    public static final class_1747 WORKSHOP_BEACON_ITEM =
            Registrar.blockItem("workshop_beacon", WORKSHOP_BEACON);

    public static final ConsoleScreenBlock SCREEN = Registrar.block("screen",
            ConsoleScreenBlock::new, BlockSettings.of(Tint.COLOR_BLACK));
    public static final class_2591<ConsoleScreenBlockEntity> SCREEN_BLOCK_ENTITY =
            Registrar.blockEntity("screen", ConsoleScreenBlockEntity::new, SCREEN);
    public static final class_1747 SCREEN_ITEM = Registrar.blockItem("screen", SCREEN);

    public static final ConstructionBeaconBlock CONSTRUCTION_BEACON = Registrar.block(
            "construction_beacon", ConstructionBeaconBlock::new,
            BlockSettings.of(Tint.COLOR_ORANGE));
    public static final class_2591<ConstructionBeaconBlockEntity>
            CONSTRUCTION_BEACON_BLOCK_ENTITY = Registrar.blockEntity(
                    "construction_beacon", ConstructionBeaconBlockEntity::new,
                    CONSTRUCTION_BEACON);
    public static final class_1747 CONSTRUCTION_BEACON_ITEM =
            Registrar.blockItem("construction_beacon", CONSTRUCTION_BEACON);

    // --- Items

    public static final class_1792 MINER_EGG = Registrar.spawnEgg("miner_spawn_egg", MINER);
    public static final class_1792 BUILDER_EGG = Registrar.spawnEgg("builder_spawn_egg", BUILDER);
    public static final class_1792 FARMER_EGG = Registrar.spawnEgg("farmer_spawn_egg", FARMER);

    /** Assembly items, one per automaton entity type. */
    public static final AutomatonItem MINER_ITEM = Registrar.item("miner",
            p -> new AutomatonItem(MINER, p), ItemSettings.stacking(1));
    public static final AutomatonItem BUILDER_ITEM = Registrar.item("builder",
            p -> new AutomatonItem(BUILDER, p), ItemSettings.stacking(1));
    public static final AutomatonItem FARMER_ITEM = Registrar.item("farmer",
            p -> new AutomatonItem(FARMER, p), ItemSettings.stacking(1));

    public static final class_1792 BUILDER_MODULE = Registrar.item("builder_module",
            class_1792::new, ItemSettings.DEFAULT);
    public static final class_1792 FARMER_MODULE = Registrar.item("farmer_module",
            class_1792::new, ItemSettings.DEFAULT);

    /**
     * List.of gives an unmodifiable list, and its order is the order upgradeItem scans. CPU has
     * tiers 2 to 5, MOTOR has 2 to 4, CARGO has 2 and 3, and SENSOR has only tier 2, so no kind
     * has a tier 1 item.
     */
    public static final List<UpgradeItem> UPGRADES = List.of(
            upgrade("cpu_t2", Upgrade.CPU, 2),
            upgrade("cpu_t3", Upgrade.CPU, 3),
            upgrade("cpu_t4", Upgrade.CPU, 4),
            upgrade("cpu_t5", Upgrade.CPU, 5),
            upgrade("motor_t2", Upgrade.MOTOR, 2),
            upgrade("motor_t3", Upgrade.MOTOR, 3),
            upgrade("motor_t4", Upgrade.MOTOR, 4),
            upgrade("sensor_module", Upgrade.SENSOR, 2),
            upgrade("cargo_t2", Upgrade.CARGO, 2),
            upgrade("cargo_t3", Upgrade.CARGO, 3));

    /**
     * Registers an upgrade item under path with a stack limit of 16, and passes the same path to
     * the UpgradeItem constructor along with its kind and tier.
     */
    private static UpgradeItem upgrade(String path, Upgrade kind, int tier) {
        return Registrar.item(path, p -> new UpgradeItem(p, path, kind, tier),
                ItemSettings.stacking(16));
    }

    /** The upgrade item for {@code kind} at exactly {@code tier}, if there is one. */
    public static Optional<UpgradeItem> upgradeItem(Upgrade kind, int tier) {
        // Scans UPGRADES in order for an exact kind and tier match. For example, (CPU, 3) finds
        // cpu_t3, while (CPU, 1) or (MOTOR, 5) give empty because no item has those tiers.
        return UPGRADES.stream()
                .filter(item -> item.kind() == kind && item.tier() == tier)
                .findFirst();
    }

    /** Which module kit does this item belong to, if one does? */
    public static Optional<ContentId> moduleKit(class_1792 item) {
        // Compares the item by equals against the two module items. The returned ids use the same
        // paths that automatonType switches on, so a kit can be traced to its entity type. Any
        // other item, including the assembly items, gives empty.
        if (item.equals(BUILDER_MODULE)) return Optional.of(new ContentId(TelretraMod.MOD_ID, "builder"));
        if (item.equals(FARMER_MODULE)) return Optional.of(new ContentId(TelretraMod.MOD_ID, "farmer"));
        return Optional.empty();
    }

    public static class_1299<MinerEntity> automatonType(ContentId id) {
        // Only the path is matched and the namespace of id is ignored, so an id in any namespace
        // with path miner gives MINER. An unknown path throws instead of returning null.
        return switch (id.path()) {
            case "miner" -> MINER;
            case "builder" -> BUILDER;
            case "farmer" -> FARMER;
            default -> throw new IllegalArgumentException("No entity type for automaton " + id);
        };
    }

    /** The assembly item for an automaton entity type. */
    public static AutomatonItem automatonItem(class_1299<?> type) {
        // Reverses automatonType for the three automaton types; any other entity type throws.
        if (type.equals(MINER)) return MINER_ITEM;
        if (type.equals(BUILDER)) return BUILDER_ITEM;
        if (type.equals(FARMER)) return FARMER_ITEM;
        throw new IllegalArgumentException("No item for entity type " + type);
    }

    /**
     * Touching a static member initialises the class, so every field above has made its Registrar
     * call before this body runs. As a result, Registrar.registerAll() at the end sees all of
     * those objects.
     */
    public static void register() {
        Markers.register();
        TelretraAdvancements.register();
        Objects.requireNonNull(CodeScrolls.ITEM);   // loads CodeScrolls so its item is registered below
        Registrar.registerAll();
    }

    private TelretraContent() {}
}
