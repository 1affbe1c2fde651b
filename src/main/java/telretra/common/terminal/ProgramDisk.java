package telretra.common.terminal;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

import telretra.common.automaton.MinerEntity;
import telretra.common.config.TelretraConfig;
import telretra.common.mission.MissionSessions;
import telretra.common.persistence.ProjectData;
import telretra.common.progression.TelretraAdvancements;
import telretra.common.quest.Quests;
import telretra.content.model.Quest;

/**
 * A program disk: an item whose custom data holds a {@linkplain ProjectData project}. A blank disk
 * or a shift-use copies a terminal's or miner's program onto the disk; a plain use loads the disk
 * into a terminal - confirmed when it would replace a different existing program, and refused over
 * the same limits as a terminal write. The tooltip lists the filenames plus the program's line count.
 */
public final class ProgramDisk extends Item {
    /** Disk size budget: the program's total source characters. */
    public static final int MAX_CHARS = 32_767;

    /** A loaded program that diverges from the terminal needs a second use inside this many ticks. */
    public static final int CONFIRM_TICKS = 100;

    private static final String VERSION_KEY = "telretra_schema_version";
    private static final String BLANK_KEY = "ui.telretra.bot.disk.blank";
    private static final String USE_KEY = "ui.telretra.bot.disk.use";
    private static final String LINES_KEY = "ui.telretra.bot.disk.lines";
    private static final String SAVED_KEY = "ui.telretra.bot.disk.saved";
    private static final String LOADED_KEY = "ui.telretra.bot.disk.loaded";
    private static final String CONFIRM_KEY = "ui.telretra.bot.disk.confirm";
    private static final String EMPTY_KEY = "ui.telretra.bot.disk.empty";
    private static final String TOO_LARGE_KEY = "ui.telretra.bot.disk.too_large";
    private static final String UNREADABLE_KEY = "ui.telretra.bot.disk.unreadable";
    private static final String NO_TERMINAL_KEY = "ui.telretra.bot.disk.no_terminal";
    private static final String MISSION_KEY = "ui.telretra.bot.disk.mission";
    private static final String ADOPTED_KEY = "ui.telretra.bot.disk.adopted";
    private static final String RUNNING_KEY = "ui.telretra.bot.refused.running";
    private static final String TERMINAL_UNREADABLE_KEY = "ui.telretra.terminal.data_unreadable";

    /** Pending load confirmations per player. */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private record Pending(GlobalPos terminal, long tick) {
    }

    public ProgramDisk(Properties properties) {
        super(properties);
    }

    /** A blank disk has never been written - no schema-version key. */
    public static boolean blank(ItemStack stack) {
        // Any data lacking the version key counts as blank, even if it holds other keys.
        return !tag(stack).contains(VERSION_KEY);
    }

    /** The disk's project, if it decodes (a blank or corrupt disk has none). */
    public static Optional<ProjectData> read(ItemStack stack) {
        return ProjectData.CODEC.parse(NbtOps.INSTANCE, tag(stack)).result();
    }

    /**
     * True when the disk is written but no longer decodes. Distinct from {@link #blank}: an unreadable
     * disk was a program, so writing over it must say so rather than overwrite silently.
     */
    public static boolean unreadable(ItemStack stack) {
        return !blank(stack) && read(stack).isEmpty();
    }

    /** Writes {@code project} into the stack's custom data component. */
    public static void write(ItemStack stack, ProjectData project) {
        CompoundTag tag = (CompoundTag) ProjectData.CODEC.encodeStart(NbtOps.INSTANCE, project).getOrThrow();
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static CompoundTag tag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Disk use on a miner: saving copies the miner's terminal program (or the miner's own), loading
     * goes into the miner's terminal.
     */
    public static InteractionResult onMiner(ServerPlayer player, MinerEntity miner, ItemStack disk) {
        boolean save = saves(player, disk);
        Optional<String> refused = refusal(player, miner, save);
        if (refused.isPresent()) return tell(player, refused.get());
        Optional<TerminalBlockEntity> terminal =
                TerminalBlockEntity.forMiner(player.level(), miner, player.getUUID());
        // The mission check runs before save or load is chosen, so a mission terminal blocks both.
        if (terminal.isPresent() && mission(player, terminal.get())) return tell(player, MISSION_KEY);
        if (save) {
            // The terminal's program wins when it carries one; otherwise the miner's own program
            // is saved, even with no terminal found.
            return terminal.filter(TerminalBlockEntity::carriesProject).isPresent()
                    ? save(player, disk, terminal.get())
                    : save(player, disk, miner.data().project());
        }
        return terminal.isPresent() ? load(player, disk, terminal.get()) : tell(player, NO_TERMINAL_KEY);
    }

    /** Disk use on a terminal: saves or loads, subject to the bound miner's refusal. */
    static InteractionResult onTerminal(ServerPlayer player, TerminalBlockEntity terminal, ItemStack disk) {
        if (mission(player, terminal)) return tell(player, MISSION_KEY);
        boolean save = saves(player, disk);
        Optional<String> refused = terminal.boundMiner(player.level(), player.getUUID())
                .flatMap(miner -> refusal(player, miner, save));
        if (refused.isPresent()) return tell(player, refused.get());
        return save ? save(player, disk, terminal) : load(player, disk, terminal);
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof TerminalBlockEntity terminal)) {
            return InteractionResult.PASS;
        }
        // The client side reports success without acting; all work runs for the server player.
        return context.getPlayer() instanceof ServerPlayer player
                ? onTerminal(player, terminal, context.getItemInHand())
                : InteractionResult.SUCCESS;
    }

    /** Whether this use writes the disk: a shift-use, or any use of a blank disk. */
    private static boolean saves(ServerPlayer player, ItemStack disk) {
        return player.isSecondaryUseActive() || blank(disk);
    }

    /** True when the terminal belongs to a running mission session. */
    private static boolean mission(ServerPlayer player, TerminalBlockEntity terminal) {
        return MissionSessions.of(player.level().getServer()).ownerOf(terminal).isPresent();
    }

    private static Optional<String> refusal(ServerPlayer player, MinerEntity miner, boolean save) {
        // A miner working an area is treated as being in a mission whether the use saves or loads.
        if (miner.area().isPresent()) return Optional.of(MISSION_KEY);
        // A running program may still be copied onto a disk; every other refusal of the miner
        // applies to saving and loading alike.
        return miner.refusal(player.getUUID())
                .filter(key -> !save || !key.equals(RUNNING_KEY)); // reading a running program is fine
    }

    private static InteractionResult save(ServerPlayer player, ItemStack disk, TerminalBlockEntity terminal) {
        // A terminal whose stored project could not be decoded is not copied from, since its files
        // would not reflect the stored program.
        if (terminal.projectKeptRaw()) return tell(player, TERMINAL_UNREADABLE_KEY);
        return save(player, disk, ProjectData.of(terminal.files()));
    }

    // The write core shared by on-miner and at-terminal use.
    private static InteractionResult save(
            ServerPlayer player, ItemStack disk, ProjectData project) {
        // Checked before the empty and size checks, so a written disk that fails to decode is
        // refused whatever the source program.
        if (unreadable(disk)) { // never silently overwrite a disk that was a program we can't read
            return tell(player, UNREADABLE_KEY);
        }
        if (project.files().isEmpty()) return tell(player, EMPTY_KEY);
        // The budget counts characters across all files, so two files of 20,000 characters each
        // (40,000) exceed 32,767 even though each alone fits.
        int chars = project.files().values().stream().mapToInt(String::length).sum();
        // The message carries the actual count and the limit as its two arguments.
        if (chars > MAX_CHARS) return tell(player, TOO_LARGE_KEY, chars, MAX_CHARS);
        // With a stack of three, one disk is split off and written while the remaining two stay
        // blank in the hand.
        if (disk.getCount() > 1) { // a stack of discs copies its program to the first, never to all
            ItemStack one = disk.split(1);
            write(one, project);
            player.getInventory().placeItemBackInInventory(one);
        } else write(disk, project);
        return done(player, SAVED_KEY, project.files().size(), SoundEvents.BOOK_PAGE_TURN);
    }

    private static InteractionResult load(
            ServerPlayer player, ItemStack disk, TerminalBlockEntity terminal) {
        Optional<ProjectData> read = read(disk);
        // A disk that is blank or no longer decodes has nothing to load, so both get the
        // unreadable message.
        if (read.isEmpty()) return tell(player, UNREADABLE_KEY);
        // Checked after the disk decodes, so a bad disk is reported before a bad terminal.
        if (terminal.projectKeptRaw()) return tell(player, TERMINAL_UNREADABLE_KEY); // never clobber one
        ProjectData project = read.get();
        Optional<FileOperations.Refusal> refused = overLimits(project);
        if (refused.isPresent()) return tell(player, refused.get().key(), refused.get().arguments().toArray());
        GlobalPos at = GlobalPos.of(player.level().dimension(), terminal.getBlockPos());
        long now = player.level().getGameTime();
        // The pending entry is removed on every load, so a confirmation is spent once and any
        // refusal or other terminal clears it.
        Pending pending = PENDING.remove(player.getUUID());
        // A second use counts only at the same terminal in the same dimension, and no more than
        // CONFIRM_TICKS ticks later; with a first use at tick 1000, uses up to tick 1100 confirm.
        boolean confirmed = pending != null && pending.terminal().equals(at)
                && now >= pending.tick() && now - pending.tick() <= CONFIRM_TICKS;
        // Only a divergent load can lose work, so only it needs the confirmation.
        boolean changes = !terminal.files().equals(project.files());
        // An empty terminal or an identical program loads at once; only replacing a different
        // existing program asks first.
        if (!confirmed && terminal.carriesProject() && changes) {
            PENDING.put(player.getUUID(), new Pending(at, now));
            return tell(player, CONFIRM_KEY);
        }
        // The terminal can still refuse the write; that failure is reported with the disk's
        // unreadable message.
        if (!terminal.replaceFiles(project)) return tell(player, UNREADABLE_KEY);
        return loaded(player, project.files().size(), changes);
    }

    /**
     * Moves the program a miner already carries onto a terminal that has none yet - only when the
     * miner has no area, the player may control it, the program differs and fits the terminal's
     * limits, and the terminal is not in a mission.
     */
    public static void adopt(ServerPlayer player, TerminalBlockEntity terminal, MinerEntity miner) {
        ProjectData project = miner.data().project();
        // Any failing condition returns silently: adoption happens on its own, so no refusal
        // message is sent.
        if (terminal.carriesProject() || miner.area().isPresent()
                || !miner.canControl(player.getUUID())
                || project.files().equals(terminal.files())
                || overLimits(project).isPresent()
                || mission(player, terminal)) return;
        if (terminal.replaceFiles(project)) {
            player.sendSystemMessage(Component.translatable(ADOPTED_KEY));
        }
    }

    /**
     * The first over-limit file in a loaded program - the same write validator a terminal uses, so a
     * program loads here iff it would load by hand.
     */
    private static Optional<FileOperations.Refusal> overLimits(ProjectData project) {
        // Paths seen so far are passed in so the validator can judge each file against the files
        // already accepted, as sequential terminal writes would.
        Set<String> paths = new TreeSet<>();
        for (Map.Entry<String, String> file : project.files().entrySet()) {
            Optional<FileOperations.Refusal> refused = FileOperations.refuseWrite(
                    paths, file.getKey(), file.getValue().length(), TelretraConfig.current());
            if (refused.isPresent()) return refused;
            paths.add(file.getKey());
        }
        return Optional.empty();
    }

    private static InteractionResult loaded(ServerPlayer player, int files, boolean changed) {
        InteractionResult result = done(player, LOADED_KEY, files, SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT);
        // Loading an identical program still reports success but does not fire the quest event or
        // the advancement.
        if (changed) { // only a load that changed the terminal counts as a code transfer
            Quests.event(player, Quest.Event.COPY_CODE);
            TelretraAdvancements.fire(player, "code_transferred", 1);
        }
        return result;
    }

    private static InteractionResult done(ServerPlayer player, String key, int files, SoundEvent sound) {
        player.sendSystemMessage(Component.translatable(key, files));
        player.level().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
        // CONSUME is returned even for refusals, so a handled use is never passed on to other
        // handlers.
        return InteractionResult.CONSUME;
    }

    private static InteractionResult tell(ServerPlayer player, String key, Object... args) {
        player.sendSystemMessage(Component.translatable(key, args));
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        if (blank(stack)) {
            lines.accept(Component.translatable(BLANK_KEY).withStyle(ChatFormatting.GRAY));
            return;
        }
        Optional<ProjectData> project = read(stack);
        if (project.isEmpty()) { // written but undecodable
            lines.accept(Component.translatable(UNREADABLE_KEY).withStyle(ChatFormatting.GRAY));
            return;
        }
        Map<String, String> files = project.get().files();
        // Line counts use String.lines, so a trailing newline adds no extra line and an empty file
        // counts as zero.
        long count = files.values().stream().mapToLong(text -> text.lines().count()).sum();
        // Filenames are shown in the map's iteration order.
        files.keySet().forEach(name -> lines.accept(Component.literal(name).withStyle(ChatFormatting.GRAY)));
        lines.accept(Component.translatable(LINES_KEY, count).withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable(USE_KEY).withStyle(ChatFormatting.GRAY));
    }
}
