package telretra.common.automaton;

import com.mojang.serialization.Codec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import net.minecraft.class_1258;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2378;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_747;

import org.jspecify.annotations.Nullable;

import telretra.common.Numbers;
import telretra.common.TelretraContent;
import telretra.common.TelretraMod;
import telretra.common.debug.BlackBoxData;
import telretra.common.debug.BlackBoxes;
import telretra.common.debug.DebugOp;
import telretra.common.persistence.AreaData;
import telretra.common.persistence.Kept;
import telretra.common.persistence.ProjectData;
import telretra.common.persistence.RunData;
import telretra.common.persistence.VmSnapshotData;
import telretra.common.playtest.PlaytestLog;
import telretra.common.progression.TelretraAdvancements;
import telretra.common.quest.Quests;
import telretra.common.terminal.ProgramDisk;
import telretra.compat.base.TelretraEntity;
import telretra.compat.base.SyncedData;
import telretra.compat.data.DataIn;
import telretra.compat.data.DataOut;
import telretra.compat.stack.StackData;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.compat.world.Levels;
import telretra.content.ContentId;
import telretra.content.exec.VmExecutionUnit;
import telretra.content.model.Quest;
import telretra.content.quest.QuestCheck;
import telretra.content.runtime.Automaton;
import telretra.content.runtime.AutomatonModel;
import telretra.content.runtime.AutomatonState;
import telretra.content.world.BlockPos;
import telretra.content.world.Direction;
import telretra.content.world.Region;
import telretra.content.world.WorldCommand;
import telretra.lang.api.ApiFunctionInfo;
import telretra.lang.api.ApiFunctions;
import telretra.lang.source.SourceFile;
import telretra.lang.source.SourceManager;
import telretra.lang.vm.Program;
import telretra.lang.vm.VmStatus;
import telretra.lang.vm.debug.DebugSession;

/**
 * The miner body: a persistent {@link Automaton} entity that moves and works one step per tick.
 * The visual state is synced to the client, which renders it: the program light, the legs,
 * the particles and the speech bubble.
 */
public final class MinerEntity extends TelretraEntity {
	/** The base chest size. */
	public static final int INVENTORY_SLOTS = 16;

	private static final List<class_3917<class_1707>> CHEST_MENUS = List.of(
		class_3917.field_18664, class_3917.field_18665, class_3917.field_17326,
		class_3917.field_18666, class_3917.field_18667, class_3917.field_17327);

	/** How long a bubble lingers before it is cleared. */
	public static final int BUBBLE_TICKS = 60;
	public static final int BUBBLE_MAX_CHARS = 256;

	/** Ticks the visual holds COMPILING at the start of a run. */
	public static final int COMPILING_TICKS = 10;
	/** Base ticks each move takes to glide. */
	public static final int MOVE_TICKS = 4;

	public static final String BOX_COMMAND = "/telretra box";

	public static final String RUN_REPORT_KEY = "ui.telretra.bot.run_report";
	public static final String RUN_REPORT_BARE_KEY = "ui.telretra.bot.run_report_bare";
	/** The run report lists this many item kinds and no more. */
	public static final int REPORT_STACKS = 4;

	/** Item marker carrying the stored UUID. */
	public static final String STORED_KEY = "telretra_stored";
	/** Changed positions kept per run; further ones are only counted. */
	public static final int MAX_CHANGES = 4096;

	/** Optional modules: list order is the bit in the installed-kits byte. */
	public static final List<ContentId> KITS =
		List.of(new ContentId("telretra", "miner"),
			new ContentId("telretra", "builder"),
			new ContentId("telretra", "farmer"));
	/** Marker written into the item tag so installed modules survive store/retrieve. */
	public static final String KITS_KEY = "telretra_kits";

	private static final String DATA_KEY = "telretra";
	private static final String INVENTORY_KEY = "telretra_inventory";
	private static final String DATA_UNREADABLE_KEY = "ui.telretra.bot.data_unreadable";
	private static final String REFUSED_ARENA_KEY = "ui.telretra.bot.refused.arena";
	private static final String REFUSED_RUNNING_KEY = "ui.telretra.bot.refused.running";
	private static final String NOT_OWNER_KEY = "ui.telretra.terminal.not_owner";
	private static final String MODULE_INSTALLED_KEY = "ui.telretra.bot.module.installed";
	private static final String MODULE_ALREADY_KEY = "ui.telretra.bot.module.already";
	private static final String MODULE_REFUSED_KEY = "ui.telretra.bot.module.refused";
	private static final String UPGRADE_INSTALLED_KEY = "ui.telretra.bot.upgrade.installed";
	private static final String UPGRADE_ALREADY_KEY = "ui.telretra.bot.upgrade.already";
	private static final String UPGRADE_REFUSED_KEY = "ui.telretra.bot.upgrade.refused";

	/** The saved inventory size, so cargo beyond the model's base slots survives a reload. */
	private static final String SLOTS_KEY = "telretra_slots";
	/** A ceiling for a saved slot count — a corrupt save must not allocate a huge inventory. */
	private static final int MAX_SAVED_SLOTS = 256;
	/** How far a player may be from the body and keep the inventory menu open. */
	private static final double MENU_REACH = 4.0;
	private static final String SNAPSHOT_TOO_LARGE_KEY = "ui.telretra.bot.snapshot_too_large";

	/**
	 * Saved data this build cannot decode is kept verbatim instead of failing the load; the
	 * body then shows {@link VisualState#FAULTED} and stays inert.
	 */
	private static final Codec<Kept<AutomatonData>> KEPT = Kept.codec(AutomatonData.CODEC,
		reason -> {});

	/** What the body shows; written by {@link #syncFrom}. */
	private static final class_2940<Byte> DATA_VISUAL =
		class_2945.method_12791(MinerEntity.class, class_2943.field_13319);
	/** The speech bubble; empty = none. */
	private static final class_2940<String> DATA_BUBBLE =
		class_2945.method_12791(MinerEntity.class, class_2943.field_13326);
	/** Last slice's cycle cost while throttled, else 0. */
	private static final class_2940<Integer> DATA_GAUGE =
		class_2945.method_12791(MinerEntity.class, class_2943.field_13327);
	/** True while the unit is waiting for input. */
	private static final class_2940<Boolean> DATA_AWAITING_INPUT =
		class_2945.method_12791(MinerEntity.class, class_2943.field_13323);
	/** Installed module bits, bit i = {@link #KITS} order. */
	private static final class_2940<Byte> DATA_KITS =
		class_2945.method_12791(MinerEntity.class, class_2943.field_13319);
	/** Latched when a run halts normally outside an area; cleared on the next start. */
	private static final class_2940<Boolean> DATA_CHEERED =
		class_2945.method_12791(MinerEntity.class, class_2943.field_13323);
	/** The packed hardware tiers, synced for the client's upgrade visuals. */
	private static final class_2940<Integer> DATA_HARDWARE =
		class_2945.method_12791(MinerEntity.class, class_2943.field_13327);
	private static BiConsumer<class_3222, MinerEntity> opener = (player, miner) -> {
		TelretraMod.LOGGER.warn("No editor opener installed; the miner {} does nothing", miner);
	};
	/** Delivers a sealed {@link BlackBoxData} to a client. */
	private static BiConsumer<class_3222, BlackBoxData> blackBoxSender = (player, box) -> {};

	private class_1277 inventory;
	private AutomatonData data = AutomatonData.empty();
	private @Nullable PersistentExecutionUnit unit;
	private @Nullable LevelPlayerSession session;
	private VisualState derived = VisualState.IDLE;
	private @Nullable class_2338 crackAt;
	private int crackStage = -1;
	private int visualHoldTicks;
	private int bubbleTicks;
	private boolean paused;
	/** True after a saved unit failed to restore — the body shows faulted and stays inert
	  * until a new program is started. */
	private boolean restoreRefused;
	/** The raw save when the payload could not decode — written back unchanged.
	  * Non-null = the body is inert (FAULTED). */
	private Kept.@Nullable Raw<AutomatonData> undecodable;
	/** One-shot request: run exactly one step, then hold. */
	private boolean stepRequested;
	/** Whether the owner was already told that the snapshot is too large. */
	private boolean snapshotWarned;
	/** User breakpoints: file path → lines, kept independent of the VM and reapplied on a fresh unit. */
	private final Map<String, java.util.Set<Integer>> breakpoints = new HashMap<>();
	/** The unit that just ended, kept for reads (console, debugging) — the live
	  * {@link #unit} is null once stopped. Cleared on the next start. */
	private @Nullable PersistentExecutionUnit postMortem;
	/** The last sealed box sent to the owner; null until the first one after a start. */
	private @Nullable BlackBoxData lastBox;
	/** The tick a box was last sealed at while paused — at most one per tick. */
	private long boxedTick;
	/** The live free run: null unless a program is running outside an area. Not persisted. */
	private @Nullable FreeRun freeRun;
	/** Changes seen past {@link #MAX_CHANGES} — counted, not kept. */
	private int changesPastCap;
	/** The playable box on an arena board; transient. */
	private @Nullable Region arenaBounds;

	/** A free run's starting point, starting items, changed positions and start tick. */
	public record FreeRun(BlockPos start, Direction facing, Map<ContentId, Integer> items,
						  Set<BlockPos> changed, long startTick) {}

	public MinerEntity(class_1299<? extends MinerEntity> type, class_1937 level) {
		super(type, level, MOVE_TICKS);
		this.data = fresh();
		this.inventory = new class_1277(modelSlots());
		// No gravity, so the body stays where placed.
		method_5875(true); // Hover in place, never fall.
	}

	/** The model's own slot count — the floor; upgrades may add more. */
	private int modelSlots() {
		return LevelAutomata.slotsOf(LevelAutomata.modelIdOf(method_5864()));
	}

	/** Empties the inventory and resizes it to the model's base, keeping at least {@code slots}. */
	private void emptyInventory(int slots) {
		int size = Math.max(modelSlots(), slots);
		inventory.method_5448();
		if (inventory.method_5439() != size) {
			inventory = new class_1277(size);
		}
	}

	private AutomatonData fresh() {
		return AutomatonData.empty().withModel(LevelAutomata.modelOf(LevelAutomata.modelIdOf(method_5864())));
	}

	/** Registers what opens when a player interacts with the miner. */
	public static void setOpener(BiConsumer<class_3222, MinerEntity> newOpener) {
		opener = newOpener;
	}

	/** Installs the Black Box delivery. */
	public static void setBlackBoxSender(BiConsumer<class_3222, BlackBoxData> sender) {
		blackBoxSender = sender;
	}

	@Override
	public class_1269 interacted(class_1657 player, class_1268 hand) {
		// Only the main hand is handled, so one click does not act twice.
		if (hand != class_1268.field_5808) return class_1269.field_5811; // main hand only
		if (player instanceof class_3222 serverPlayer) {
			class_1799 held = player.method_5998(hand);
			// Upgrades are checked before module kits.
			if (held.method_7909() instanceof UpgradeItem upgrade) {
				upgrade(serverPlayer, held, upgrade);
				return class_1269.field_21466;
			}
			// Modules: using a module item on the body installs it.
			Optional<ContentId> kit = TelretraContent.moduleKit(held.method_7909());
			if (kit.isPresent()) {
				install(serverPlayer, held, kit.get());
				return class_1269.field_21466;
			}
			// A program disk, then sneaking opens the inventory, otherwise the editor opens.
			if (held.method_7909() == TelretraContent.PROGRAM_DISK) {
				return ProgramDisk.onMiner((net.minecraft.server.level.ServerPlayer) serverPlayer, this, held);
			}
			if (player.method_21823()) {
				Optional<String> refused = refusal(player.method_5667());
				if (refused.isPresent()) {
					Compat.tell(serverPlayer, Texts.translatable(refused.get()));
				} else {
					serverPlayer.method_17355(new class_747((id, playerInventory, p) -> menu(id, playerInventory),
						method_5476()));
				}
				return class_1269.field_21466;
			}
			opener.accept(serverPlayer, this);
			return class_1269.field_21466;
		}
		return class_1269.field_5812;
	}

	/** Spends one of the used stack — creative players keep the item. */
	private static void useUp(class_1799 stack, class_1657 player) {
		if (!player.method_31549().field_7477) {
			stack.method_7934(1);
		}
	}

	/** The gate for editing or opening this body: the refusal message key, or empty when allowed. */
	public Optional<String> refusal(UUID player) {
		// The order decides the message: undecodable first, then arena, then owner, then a running
		// program.
		if (undecodable != null) return Optional.of(DATA_UNREADABLE_KEY);
		if (data.area().isPresent()) return Optional.of(REFUSED_ARENA_KEY);
		if (!canControl(player)) return Optional.of(NOT_OWNER_KEY);
		if (!data.state().isTerminal()) return Optional.of(REFUSED_RUNNING_KEY);
		return Optional.empty();
	}

	/** Installs a module: sets its kits bit and consumes one item. Refused inside an area or for
	  * a player who may not control the body. */
	private void install(class_3222 player, class_1799 stack, ContentId kit) {
		if (data.area().isPresent() || !canControl(player.method_5667())) {
			Compat.tell(player, Texts.translatable(MODULE_REFUSED_KEY));
			return;
		}
		ContentId item = LevelWorldAccess.idOf(class_2378.field_11142.method_10221(stack.method_7909()));
		if (kits().contains(kit)) {
			Compat.tell(player, Texts.translatable(MODULE_ALREADY_KEY));
		} else {
			class_2561 name = stack.method_7964();
			field_6011.method_12778(DATA_KITS,
				(byte) (field_6011.method_12789(DATA_KITS) | 1 << KITS.indexOf(kit)));
			useUp(stack, player);
			// The install message names the API functions the module adds.
			String added = ApiFunctions.ALL.stream()
				.filter(info -> info.models().contains(kit.path()))
				.map(ApiFunctionInfo::name).sorted()
				.collect(Collectors.joining(", "));
			Compat.tell(player, Texts.translatable(MODULE_INSTALLED_KEY, name, added));
			class_3218 level = Levels.of(player);
			level.method_8396(null, blockPos(), class_3417.field_22463, class_3419.field_15254, 1.0F, 1.0F);
			level.method_14199(class_2398.field_11211, method_23317(), method_23318() + method_17682(), method_23321(), 12,
				0.4, 0.3, 0.4, 0.0);
			PlaytestLog.global().sandbox(level.method_8510(),
				player.method_5667(), "hardware_installed");
		}
		// Quest and advancement progress for the install.
		Quests.event(player, Quest.Event.INSTALL, item);
		TelretraAdvancements.fire(player, "module_installed:" + kit.path(), 1);
		// The byte is masked with 0xFF so a set top bit does not sign-extend before the bits are
		// counted.
		TelretraAdvancements.fire(player, "modules",
			Integer.bitCount(field_6011.method_12789(DATA_KITS) & 0xFF));
	}

	/** The model plus the installed modules. */
	public Set<ContentId> kits() {
		Set<ContentId> kits = new TreeSet<>();
		kits.add(LevelAutomata.modelIdOf(method_5864())); // the base model is always present
		int installed = field_6011.method_12789(DATA_KITS);
		for (int bit = 0; bit < KITS.size(); bit++) {
			if ((installed & 1 << bit) != 0) {
				kits.add(KITS.get(bit));
			}
		}
		return Collections.unmodifiableSet(kits);
	}

	/**
	 * Installs an upgrade item, a separate path beside {@link #install}.
	 * Raises that category's tier (no-op at or above it) and gives back the displaced upgrade item.
	 * The CARGO track grows the inventory instead of changing the hardware.
	 */
	private void upgrade(class_3222 player, class_1799 stack, UpgradeItem item) {
		if (refusal(player.method_5667()).isPresent()) {
			Compat.tell(player, Texts.translatable(UPGRADE_REFUSED_KEY));
			return;
		}
		ContentId id = LevelWorldAccess.idOf(class_2378.field_11142.method_10221(stack.method_7909()));
		Upgrade kind = item.kind();
		// The current tier comes from hardware, or from the inventory size for CARGO.
		int current = kind.tierOf(data.hardware(), inventory.method_5439());
		if (item.tier() <= current) {
			Compat.tell(player, Texts.translatable(UPGRADE_ALREADY_KEY, kind.line(current)));
			// The quest event fires even without a real tier change.
			Quests.event(player, Quest.Event.INSTALL, id);
			return;
		}
		if (kind == Upgrade.CARGO) {
			// CARGO grows the inventory to that tier's slot count and leaves the hardware alone.
			growInventory(kind.value(item.tier()));
		} else {
			data = data.withModel(new AutomatonModel(data.type(),
				kind.install(data.hardware(), item.tier())));
		}
		class_2561 name = stack.method_7964();
		useUp(stack, player);
		// The displaced upgrade item goes back to the player.
		TelretraContent.upgradeItem(kind, current)
			.ifPresent(part -> player.method_31548().method_7398(new class_1799(part)));
		Compat.tell(player, Texts.translatable(UPGRADE_INSTALLED_KEY, name, kind.line(item.tier())));
		class_3218 level = Levels.of(player);
		level.method_8396(null, blockPos(), class_3417.field_22463, class_3419.field_15254, 1.0F, 1.0F);
		level.method_14199(class_2398.field_11211, method_23317(), method_23318() + method_17682(), method_23321(), 12,
			0.4, 0.3, 0.4, 0.0);
		PlaytestLog.global().sandbox(level.method_8510(), player.method_5667(), "hardware_installed");
		// Quest and advancement progress for the upgrade.
		Quests.event(player, Quest.Event.INSTALL, id);
		TelretraAdvancements.fire(player, "upgrade_installed", 1);
		TelretraAdvancements.fire(player, "upgrade_installed:" + id.path(), 1);
	}

	/** Grows the inventory to hold {@code size} slots, moving the items across.
	  * Never shrinks. */
	private void growInventory(int size) {
		// Never smaller than the present size, so items are never dropped; slots are copied by
		// index.
		class_1277 grown = new class_1277(Math.max(inventory.method_5439(), size));
		for (int slot = 0; slot < inventory.method_5439(); slot++) {
			grown.method_5447(slot, inventory.method_5441(slot));
		}
		this.inventory = grown;
	}

	/** The packed hardware tiers, as synced. */
	public int hardwareTiers() {
		return field_6011.method_12789(DATA_HARDWARE);
	}

	/** Sets the installed module bits. */
	void setInstalledKits(byte installed) {
		field_6011.method_12778(DATA_KITS, installed);
	}

	private class_1707 menu(int id, class_1661 playerInventory) {
		class_1277 held = inventory;
		int size = held.method_5439();
		// Rows are ceil((size+2)/9), capped at the six chest menus; 16 slots give (16+10)/9 = 2
		// rows of 18, so 2 spare slots.
		int rows = Math.min(CHEST_MENUS.size(), (size + 2 + 8) / 9);
		// Pad the chest grid with spare slots up to full rows.
		class_1277 spare = new class_1277(Math.max(0, rows * 9 - size));
		return new class_1707(CHEST_MENUS.get(rows - 1), id, playerInventory,
			new class_1258(held, spare), rows) {
			/** Closes when the body dies, its inventory is replaced, it becomes refused, or the
			  * player walks away. */
			public boolean method_7597(class_1657 player) {
				// Identity with the held inventory closes the menu when growInventory or a load
				// swaps in a new one, so stale slots cannot be edited.
				return method_5805() && MinerEntity.this.inventory.equals(held)
					&& refusal(player.method_5667()).isEmpty()
					&& reaches(player, MENU_REACH);
			}

			/** Anything left in the padding slots is given back to the player. */
			@Override
			public void method_7595(class_1657 player) {
				super.method_7595(player);
				method_7607(player, spare);
			}
		};
	}

	private void pickUp(class_3222 player, class_3218 level) {
		Optional<String> refused = refusal(player.method_5667());
		if (refused.isPresent()) {
			Compat.tell(player, Texts.translatable(refused.get()));
			return;
		}
		int size = inventory.method_5439();
		List<class_1799> items = new ArrayList<>(size);
		for (int slot = 0; slot < size; slot++) {
			items.add(inventory.method_5441(slot));
		}
		StoredAutomata.of(Objects.requireNonNull(level.method_8503()))
			.put(uuid(), new StoredAutomata.Stored(persisted().withSequence(0L), items));
		class_1799 item = new class_1799(TelretraContent.automatonItem(method_5864()));
		byte installed = field_6011.method_12789(DATA_KITS);
		StackData.edit(item, marker -> {
			marker.putString(STORED_KEY, uuid().toString());
			if (installed != 0) marker.putByte(KITS_KEY, installed);
		});
		player.method_31548().method_7398(item);
		// The entity is removed only after the data is stored and the item given.
		method_31472();
		PlaytestLog.global().sandbox(level.method_8510(),
			player.method_5667(), "automaton_stored");
	}

	/** Hands back the stored data and cargo. */
	void restore(StoredAutomata.Stored stored) {
		this.data = stored.data();
		// Resizing first makes room for every stored slot; each stack is copied, so the stored
		// list is not shared.
		emptyInventory(stored.items().size());
		for (int slot = 0; slot < stored.items().size(); slot++) {
			inventory.method_5447(slot, stored.items().get(slot).method_7972());
		}
		method_36456(toYaw(data.facing()));
		this.paused = false;
		show(VisualState.of(data.state(), null));
	}

	/** The synced visual state. */
	public VisualState visual() {
		return VisualState.of(field_6011.method_12789(DATA_VISUAL));
	}

	/** The last slice's cycle cost while throttled, else 0. */
	public int gauge() {
		return field_6011.method_12789(DATA_GAUGE);
	}

	/** True while the unit waits for input. */
	public boolean awaitingInput() {
		return field_6011.method_12789(DATA_AWAITING_INPUT);
	}

	public boolean cheered() {
		return field_6011.method_12789(DATA_CHEERED);
	}

	/** Latches the celebration. */
	public void cheer() {
		field_6011.method_12778(DATA_CHEERED, true);
	}

	/** The speech bubble's text; empty = no bubble. */
	public Optional<String> bubble() {
		String text = field_6011.method_12789(DATA_BUBBLE);
		return text.isEmpty() ? Optional.empty() : Optional.of(text);
	}

	/** Shows the text in the speech bubble, restarting its timer. */
	public void say(String text) {
		// Truncate on a code-point boundary: a cut right after a high surrogate would leave a lone
		// surrogate in the synced string.
		int end = Math.min(text.length(), BUBBLE_MAX_CHARS);
		// end is cut back by one when the char before the cut is a high surrogate, so no half pair
		// is synced.
		if (end < text.length() && Character.isHighSurrogate(text.charAt(end - 1))) {
			end--;
		}
		field_6011.method_12778(DATA_BUBBLE, text.substring(0, end));
		bubbleTicks = BUBBLE_TICKS;
	}

	private void setVisual(VisualState visual) {
		field_6011.method_12778(DATA_VISUAL, visual.id());
	}

	/** Sets the derived visual and drops any hold. */
	private void show(VisualState visual) {
		derived = visual;
		visualHoldTicks = 0;
		refreshVisual();
	}

	private void refreshVisual() {
		// A running hold, such as COMPILING, keeps its visual until the tick counter reaches zero.
		if (visualHoldTicks == 0) {
			// PAUSED is drawn only while the body is not inert from a refused restore, which shows
			// FAULTED instead.
			setVisual(paused && !restoreRefused ? VisualState.PAUSED : derived);
		}
	}

	public boolean paused() {
		return paused;
	}

	/**
	 * Pauses a running miner; {@link #resume} continues where it stood.
	 * A no-op when nothing is running.
	 */
	public void pause() {
		if (unit == null) return;
		this.paused = true;
		visualHoldTicks = 0;
		refreshVisual();
	}

	public void resume() {
		this.paused = false;
		stepRequested = false;
		refreshVisual();
	}

	/** One-shot: run exactly one step while paused, then hold again. */
	public void requestStep() {
		if (paused) stepRequested = true;
	}

	/** Consumes the pending step request. */
	boolean takeStepRequest() {
		boolean step = stepRequested;
		stepRequested = false;
		return step;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (Levels.of(this).method_8608()) {
			// The glide length follows the motor tier.
			glider().setLength(AutomatonModel.Hardware.scaleTicks(MOVE_TICKS,
				Upgrade.MOTOR.value(Upgrade.MOTOR.tier(hardwareTiers()))));
			glider().interpolate();
			VisualState visual = visual();
			if (visual == VisualState.OVERHEATED) {
				Levels.of(this).method_8406(class_2398.field_11251,
					method_23322(0.5), method_23318() + 1.2, method_23325(0.5), 0.0, 0.05, 0.0);
			} else if (visual == VisualState.FAULTED && field_5974.method_43048(4) == 0) {
				Levels.of(this).method_8406(class_2398.field_29644,
					method_23322(0.8), method_23319(), method_23325(0.8), 0.0, 0.0, 0.0);
			}
			// The client only animates; all program stepping and syncing happens on the server.
			return; // The program runs on the server only
		}
		// The bubble is cleared only on the tick its timer reaches zero, not on every tick after.
		if (bubbleTicks > 0 && --bubbleTicks == 0) {
			field_6011.method_12778(DATA_BUBBLE, "");
		}
		if (visualHoldTicks > 0 && --visualHoldTicks == 0) {
			refreshVisual();
		}
		boolean awaiting = unit != null && unit.awaitingInput();
		if (awaiting != field_6011.method_12789(DATA_AWAITING_INPUT)) {
			field_6011.method_12778(DATA_AWAITING_INPUT, awaiting);
		}
		// Keep the client's hardware view in step; only an actual change dirties the synced field.
		int tiers = Upgrade.pack(data.hardware(), inventory.method_5439());
		if (tiers != field_6011.method_12789(DATA_HARDWARE)) {
			field_6011.method_12778(DATA_HARDWARE, tiers);
		}
	}

	public class_1277 inventory() {
		return inventory;
	}

	public AutomatonData data() {
		return data;
	}

	public Direction facing() {
		return data.facing();
	}

	public void setFacing(Direction facing) {
		this.data = this.data.withFacing(facing);
		method_36456(toYaw(facing));
	}

	public void setModel(AutomatonModel model) {
		this.data = this.data.withModel(model);
	}

	void setSequence(long sequence) {
		this.data = this.data.withSequence(sequence);
	}

	public Optional<UUID> owner() {
		return data.owner();
	}

	/** Whether the player may control this body: the owner, or anyone when unowned.
	  * A body with undecodable data is inert for everyone. */
	public boolean canControl(UUID player) {
		// An unowned body may be controlled by anyone; undecodable data blocks everyone.
		return undecodable == null && data.owner().map(player::equals).orElse(true);
	}

	public Optional<Region> area() {
		return data.area().map(AreaData::region);
	}

	/** The arena box this miner is placed in; empty outside an arena. */
	public Optional<Region> arenaBounds() {
		return Optional.ofNullable(arenaBounds);
	}

	public void setArenaBounds(Region bounds) {
		this.arenaBounds = bounds;
	}

	public void claim(UUID owner, Region area) {
		this.data = data.claimedBy(owner, new AreaData(area));
	}

	public void claim(UUID owner) {
		this.data = data.withOwner(owner);
	}

	Optional<PersistentExecutionUnit> unit() {
		return Optional.ofNullable(unit);
	}

	/** The running or just-stopped unit's VM, when it is backed by one. */
	public Optional<VmExecutionUnit> debugUnit() {
		PersistentExecutionUnit current = unit != null ? unit : postMortem;
		return current instanceof ExecutionUnitFactory.VmUnit vm ? Optional.of(vm.unit()) : Optional.empty();
	}

	/** The last sealed Black Box. */
	public Optional<BlackBoxData> lastBox() {
		return Optional.ofNullable(lastBox);
	}

	/** Arms or disarms a keyframe capture, bounded by the RAM tier's snapshot size. */
	void armKeyframe(boolean armed) {
		if (unit instanceof ExecutionUnitFactory.VmUnit vm) {
			vm.unit().armKeyframe(armed
				? VmSnapshotData.maxBytes(data.hardware().ramBytes())
				: 0L);
		}
	}

	/** Applies a {@link DebugOp} from the client's debug panel; the owner check is done by the caller.
	  * STEP_* pause and run one step, CONTINUE resumes, BREAKPOINT_TOGGLE toggles a line. */
	public void debugControl(DebugOp op, String path, int line) {
		Optional<VmExecutionUnit> debug = debugUnit();
		switch (op) {
			case BREAKPOINT_TOGGLE -> toggleBreakpoint(path, line);
			case CONTINUE -> {
				// CONTINUE is ignored once the unit has ended.
				if (unit != null) resume();
			}
			case STEP_INTO, STEP_OVER, STEP_OUT -> {
				if (unit == null) return;
				debug.ifPresent(u -> {
					DebugSession.Mode mode = switch (op) {
						case STEP_OVER -> DebugSession.Mode.STEP_OVER;
						case STEP_OUT -> DebugSession.Mode.STEP_OUT;
						default -> DebugSession.Mode.STEP_INTO;
					};
					u.stepMode(mode);
				});
				pause();
				requestStep();
			}
			case SLOW_TOGGLE -> {
				// When slow mode is toggled on, the body pauses and takes one step; each later
				// stop then asks for the next step in syncFrom.
				if (unit == null || debug.isEmpty()) return; // only a running VM
				if (debug.get().toggleSlow()) {
					pause();
					requestStep();
				}
			}
			case REWIND, FORWARD, SNAPSHOT -> {
				if (debug.isEmpty()) return;
				VmExecutionUnit vm = debug.get();
				try {
					if (op == DebugOp.REWIND) vm.rewind(line);
					else if (op == DebugOp.FORWARD) vm.forward(line);
				} catch (IllegalStateException e) {
					TelretraMod.LOGGER.error("Miner {}: rewind refused: {}", uuid(), e.getMessage());
					return;
				}
				sendBox(causeOf(vm));
			}
			default -> { }
		}
	}

	/** Toggles a breakpoint by file path. With a VM, the line is resolved through it and an
	  * unknown path or a line without code is ignored; the box is re-sent afterwards. */
	private void toggleBreakpoint(String path, int line) {
		Optional<VmExecutionUnit> debug = debugUnit();
		int resolved = line;
		if (debug.isPresent()) {
			SourceManager sources = debug.get().sources();
			Optional<SourceFile> file = sources == null ? Optional.empty() : sources.find(path);
			if (file.isEmpty()) return;
			// The VM may move the breakpoint to the nearest line with code; that resolved line is
			// what gets kept.
			resolved = debug.get().debugger().toggleBreakpoint(file.get().id(), line);
			if (resolved < 0) return;
		}
		// Keyed by path, independent of the VM.
		java.util.Set<Integer> lines = breakpoints.computeIfAbsent(path, key -> new HashSet<>());
		// Removing an existing line turns it off; adding a missing one turns it on, so the map
		// mirrors the VM toggle.
		if (!lines.remove(resolved)) {
			lines.add(resolved);
		}
		debug.ifPresent(vm -> sendBox(causeOf(vm)));
	}

	/** Reapplies the kept breakpoints to a fresh unit and replaces them with their resolved lines. */
	private void applyBreakpoints(VmExecutionUnit vm) {
		SourceManager sources = vm.sources();
		if (sources == null) return;
		Map<String, java.util.Set<Integer>> resolved = new HashMap<>();
		for (Map.Entry<String, java.util.Set<Integer>> entry : breakpoints.entrySet()) {
			Optional<SourceFile> file = sources.find(entry.getKey());
			if (file.isEmpty()) continue; // an unknown file is dropped
			java.util.Set<Integer> lines = new HashSet<>();
			for (int line : entry.getValue()) {
				int at = vm.debugger().toggleBreakpoint(file.get().id(), line); // negative = no code
				// A negative result means the line has no code and is dropped. A repeated resolved
				// line means the second toggle switched it off, so it is toggled once more to end
				// up set.
				if (at >= 0 && !lines.add(at)) {
					// Two kept lines resolved to the same one: the second toggle removed it again,
					// so toggle it back on.
					vm.debugger().toggleBreakpoint(file.get().id(), at);
				}
			}
			resolved.put(entry.getKey(), lines);
		}
		// The kept map is replaced by the resolved lines, so later toggles match what the VM
		// reports.
		breakpoints.clear();
		breakpoints.putAll(resolved);
	}

	/** Why the box is sealed, from the VM's current state. */
	private BlackBoxData.Cause causeOf(VmExecutionUnit vm) {
		// Order matters: a VM fault outranks overheating, which outranks the debugger's last stop.
		if (vm.vm().status() == VmStatus.FAULTED) return BlackBoxData.Cause.FAULTED;
		if (data.state() == AutomatonState.OVERHEATED) return BlackBoxData.Cause.OVERHEATED;
		return switch (vm.debugger().lastStop()) {
			case BREAKPOINT -> BlackBoxData.Cause.BREAKPOINT;
			case STEP -> BlackBoxData.Cause.STEP;
			case NONE -> BlackBoxData.Cause.SNAPSHOT;
		};
	}

	/** Seals a box and sends it to the owner, when the owner is online and a VM is there. */
	private void sendBox(BlackBoxData.Cause cause) {
		class_3222 player = onlineOwner();
		Optional<VmExecutionUnit> debug = debugUnit();
		if (player == null || debug.isEmpty()) return;
		lastBox = BlackBoxes.build(debug.get(), cause);
		blackBoxSender.accept(player, lastBox);
	}

	/** The owner as an online player, or null. */
	private @Nullable class_3222 onlineOwner() {
		// On the client, or with no owner, this gives null.
		return Levels.of(this) instanceof class_3218 serverLevel
			? data.owner().map(serverLevel.method_8503().method_3760()::method_14602).orElse(null) : null;
	}

	public String console() {
		return session == null ? "" : session.console();
	}

	/** Flushes the session's pending messages. */
	void flushMessages() {
		if (session != null) {
			session.flush();
		}
	}

	/** Starts a program from a single source file. */
	public boolean start(String source, @Nullable UUID owner, ExecutionUnitFactory factory) {
		return start(Map.of("main.c", source), owner, factory);
	}

	public boolean start(Map<String, String> files, @Nullable UUID owner, ExecutionUnitFactory factory) {
		if (undecodable != null) {
			// The saved data cannot be read by this build: refuse and tell the player.
			tellOwner(owner, DATA_UNREADABLE_KEY);
			return false;
		}
		// endRun(false) closes the previous free run without a report before the new run replaces
		// freeRun.
		endRun(false); // a new start ends the last run without a report
		field_6011.method_12778(DATA_CHEERED, false);
		ProjectData project = ProjectData.of(files);
		// An existing owner is kept; an unowned body takes the given one.
		UUID effectiveOwner = data.owner().orElse(owner);
		this.session = session(effectiveOwner);
		this.paused = false;
		this.stepRequested = false;
		this.restoreRefused = false; // a new program ends the inert state
		this.snapshotWarned = false;
		this.postMortem = null;
		this.lastBox = null;
		this.boxedTick = 0L;
		long worldSeed = Levels.of(this) instanceof class_3218 serverLevel ? serverLevel.method_8412() : 0L;
		long seed = factory.seedFor(worldSeed, uuid());
		// With no unit the program did not compile; the state becomes HALTED and the body shows
		// COMPILE_ERROR.
		this.unit = factory.create(files, data.hardware(), seed, session, session.locale()).orElse(null);
		this.changesPastCap = 0;
		// A free run is tracked only outside an area.
		this.freeRun = unit == null || area().isPresent() ? null
			: new FreeRun(LevelWorldAccess.fromLevel(blockPos()), facing(),
			LevelWorldAccess.inventoryOf(inventory).counts(), new HashSet<>(),
			Levels.of(this) instanceof class_3218 serverLevel ? LevelAutomata.tickOf(serverLevel) : 0L);
		// Breakpoints are kept across stop/restart: a fresh VM gets them back.
		debugUnit().ifPresent(this::applyBreakpoints);
		data = data.withProgram(Optional.ofNullable(effectiveOwner), project,
			unit == null ? AutomatonState.HALTED : AutomatonState.RUNNABLE);
		if (unit == null) {
			show(VisualState.COMPILE_ERROR);
		} else {
			show(VisualState.RUNNING);
			// The hold keeps COMPILING on screen for COMPILING_TICKS; RUNNING is set in derived
			// and appears once the hold expires.
			visualHoldTicks = COMPILING_TICKS;
			setVisual(VisualState.COMPILING);
		}
		return unit != null;
	}

	/** Tells every online player with the owner's UUID; returns whether anyone heard it. */
	private boolean tellOwner(@Nullable UUID owner, String key) {
		boolean heard = false;
		if (owner != null && Levels.of(this) instanceof class_3218 serverLevel) {
			// The same UUID may match several online players; each is told, and heard reports
			// whether any was.
			for (class_3222 player : serverLevel.method_18766(p -> p.method_5667().equals(owner))) {
				Compat.tell(player, Texts.translatable(key));
				heard = true;
			}
		}
		return heard;
	}

	private LevelPlayerSession session(@Nullable UUID owner) {
		if (Levels.of(this) instanceof class_3218 serverLevel) {
			return new LevelPlayerSession(owner, serverLevel, uuid());
		}
		// Sessions need a server level; calling this on the client is an error.
		throw new IllegalStateException("Miners run on the server only");
	}

	public void stop() {
		endRun(true);
		// An undecodable body keeps its fields; the run is still closed first.
		if (undecodable != null) return; // an undecodable body stays as it is
		this.unit = null;
		this.postMortem = null;
		this.lastBox = null;
		this.boxedTick = 0L;
		this.paused = false;
		this.stepRequested = false;
		this.restoreRefused = false;
		this.snapshotWarned = false;
		this.data = data.withProgram(data.owner(), data.project(), AutomatonState.HALTED);
		field_6011.method_12778(DATA_GAUGE, 0);
		show(VisualState.IDLE);
	}

	/**
	 * Kill switch: like {@link #stop}, but the run is dropped without a report and the body
	 * shows EMERGENCY_STOP.
	 */
	public void emergencyStop() {
		// Clearing freeRun before stop() means endRun sees no run, so there is no report and no
		// quest check.
		freeRun = null;
		stop();
		// stop() ends with IDLE, so EMERGENCY_STOP is shown after it to replace that.
		show(VisualState.EMERGENCY_STOP);
	}

	/**
	 * Closes the live free run: credits the owner's run time, optionally reports the run, and
	 * hands it to the quest check. No-op without a tracked run.
	 */
	public void endRun(boolean report) {
		// freeRun is cleared before anything else, so a second call, or a call made while ending,
		// cannot report the same run twice.
		FreeRun ended = freeRun;
		freeRun = null;
		if (ended == null || !(Levels.of(this) instanceof class_3218 serverLevel)) return;
		// The changed set is copied so the quest check gets a snapshot that later recordChange
		// calls cannot alter.
		FreeRun run = new FreeRun(ended.start(), ended.facing(), ended.items(),
			java.util.Set.copyOf(ended.changed()), ended.startTick());
		Optional<UUID> owner = data.owner();
		class_3222 ownerPlayer = owner.map(serverLevel.method_8503().method_3760()::method_14602).orElse(null);
		if (ownerPlayer != null) {
			// Elapsed ticks are clamped to 0..Integer.MAX_VALUE, so a tick counter that has gone
			// backwards counts as 0.
			int ticks = Numbers.clamp(LevelAutomata.tickOf(serverLevel) - run.startTick(), 0, Integer.MAX_VALUE);
			TelretraAdvancements.award(ownerPlayer,
				TelretraAdvancements.AUTOMATON_RUN_TIME, ticks);
			if (report) {
				if (data.state() == AutomatonState.HALTED) {
					TelretraAdvancements.fire(ownerPlayer, "ran_ticks", ticks);
				}
				Compat.tell(ownerPlayer, runReport(run, ticks));
			}
		}
		Quests.runEnded(this, run);
	}

	/** The run report: time, changed blocks and up to {@link #REPORT_STACKS} gained item kinds. */
	private class_2561 runReport(FreeRun run, int ticks) {
		// Ticks become seconds at 20 per second in the root locale; e.g. 130 ticks gives "6.5".
		String seconds = String.format(Locale.ROOT, "%.1f", ticks / 20.0);
		List<class_2561> stacks = new ArrayList<>();
		for (Map.Entry<ContentId, Integer> gain
			: QuestCheck.gained(run.items(),
			LevelWorldAccess.inventoryOf(inventory).counts()).entrySet()) {
			if (stacks.size() == REPORT_STACKS) break;
			ContentId id = gain.getKey();
			class_2378.field_11142
				.method_17966(new class_2960(id.namespace(), id.path())).ifPresent(item -> stacks.add(Texts.translatable("ui.telretra.quest.stack",
					item.method_7864(new class_1799(item)), gain.getValue())));
		}
		// The total counts kept positions plus those seen past the cap, so the report stays right
		// beyond MAX_CHANGES.
		int changed = run.changed().size() + changesPastCap;
		return stacks.isEmpty()
			? Texts.translatable(RUN_REPORT_BARE_KEY, seconds, changed)
			: Texts.translatable(RUN_REPORT_KEY, seconds, changed,
			class_2564.method_37112(stacks, class_2564.field_33538));
	}

	/** Records a changed block position. Past {@link #MAX_CHANGES} new positions are only
	  * counted. No-op outside a free run. */
	public void recordChange(BlockPos pos) {
		FreeRun current = freeRun;
		if (current == null) return;
		// Below the cap the set dedups on its own; above it only positions not already kept add to
		// the count. A position first seen past the cap and repeated is counted again.
		if (current.changed().size() < MAX_CHANGES) {
			current.changed().add(pos);
		} else if (!current.changed().contains(pos)) {
			changesPastCap++;
		}
	}

	/** Lazily recreates the unit for a body that was loaded with a saved program in flight. */
	boolean ensureUnit(ExecutionUnitFactory factory) {
		if (unit != null) return true;
		// No restore for a body already refused this load, one that has ended, or one with a
		// suspended run still recorded.
		if (restoreRefused || data.state().isTerminal() || data.run().isPresent()) return false;
		this.session = session(data.owner().orElse(null));
		// A refused restore marks the body FAULTED and keeps the saved data as it is.
		Optional<PersistentExecutionUnit> restored = factory.restore(data.project().files(),
			data.snapshot(), data.hardware(), session, session.locale());
		if (restored.isEmpty()) {
			// The saved data is left untouched so a later load can try again; until then the body
			// is inert and FAULTED.
			this.restoreRefused = true;
			show(VisualState.FAULTED);
			TelretraMod.LOGGER.warn(
				"Miner {}: saved unit refused on restore ({} bytes, {}); kept as saved, not running",
				uuid(), data.snapshot().unit().remaining(), data.hardware());
		} else {
			this.unit = restored.get();
			session.seedConsole(restored.get().forwardedConsole());
			// Breakpoints are not part of the saved state; reapply them.
			debugUnit().ifPresent(this::applyBreakpoints);
		}
		return unit != null;
	}

	void syncFrom(Automaton automaton) {
		data = data.withState(automaton.state(),
			automaton.pendingAction().map(Automaton.PendingAction::remainingTicks).orElse(0));
		// A debugger stop pauses silently (not via pause(), which repaints the light).
		boolean stopped = unit != null && unit.debugStopped();
		if (stopped) {
			paused = true;
			// In slow mode the next step is requested right away.
			if (debugUnit().map(VmExecutionUnit::slow).orElse(false)) stepRequested = true;
		}
		boolean terminal = automaton.state().isTerminal();
		if (terminal) {
			// The ended unit moves to postMortem so console and debug reads still work after a
			// halt or fault; the next start clears it.
			postMortem = unit; // kept for reads until the next start
			unit = null;
			paused = false;
			// Cheer on a normal halt outside an area.
			if (automaton.state() == AutomatonState.HALTED && area().isEmpty()) {
				cheer();
			}
		}
		// Faults and overheats send a box; a debugger stop sends at most one per tick.
		if (automaton.state() == AutomatonState.FAULTED) {
			sendBox(BlackBoxData.Cause.FAULTED);
		} else if (automaton.state() == AutomatonState.OVERHEATED) {
			sendBox(BlackBoxData.Cause.OVERHEATED);
		} else if (stopped && !terminal && automaton.ticksRun() != boxedTick) {
			boxedTick = automaton.ticksRun();
			sendBox(debugUnit().map(this::causeOf).orElse(BlackBoxData.Cause.PAUSED));
		}
		derived = VisualState.of(automaton.state(),
			automaton.pendingAction().map(Automaton.PendingAction::command).orElse(null),
			automaton.throttled());
		showCrack(automaton.pendingAction().orElse(null));
		// The gauge is only set while throttled.
		int gauge = automaton.throttled()
			? (int) Math.min(Integer.MAX_VALUE, automaton.lastSliceCycles()) : 0;
		// The synced field is written only on change, which keeps it from being marked dirty every
		// tick.
		if (gauge != field_6011.method_12789(DATA_GAUGE)) {
			field_6011.method_12778(DATA_GAUGE, gauge);
		}
		refreshVisual();
	}

	/** Shows the block-breaking overlay for a pending dig. */
	private void showCrack(Automaton.@Nullable PendingAction pending) {
		if (pending == null || !(pending.command() instanceof WorldCommand.DigBlock dig)) {
			clearCrack();
			return;
		}
		class_2338 at = LevelWorldAccess.toLevel(dig.pos());
		// A block with zero hardness breaks at once, so no crack stage is shown for it.
		if (Levels.of(this).method_8320(at).method_26214(Levels.of(this), at) == 0.0F) {
			clearCrack(); // nothing to crack on an instantly breakable block
			return;
		}
		int total = pending.durationTicks();
		// Stage runs 0..9 from elapsed over total ticks; e.g. total 20 with 7 remaining gives
		// 10*13/20 = 6. The cap of 9 keeps the overlay below the "cleared" value; total is taken
		// as nonzero for any block that reaches here.
		int stage = (int) Math.min(9, 10L * (total - pending.remainingTicks()) / total);
		// The overlay packet goes out only when the stage or the target block changes, not every
		// tick.
		if (stage != crackStage || !Objects.equals(at, crackAt)) {
			((class_3218) Levels.of(this)).method_8517(entityId(), at, stage);
			crackAt = at;
			crackStage = stage;
		}
	}

	void clearCrack() {
		if (crackAt != null && Levels.of(this) instanceof class_3218 serverLevel) {
			serverLevel.method_8517(entityId(), crackAt, -1);
		}
		crackAt = null;
		crackStage = -1;
	}

	AutomatonData persisted() {
		// The paused flag is saved even with no unit; loadData ignores it for a terminal state.
		AutomatonData saved = data.withPaused(paused);
		PersistentExecutionUnit current = unit;
		if (current == null) return saved;
		// The pending ticks and seed are stored beside the VM state so a restore resumes the same
		// action with the same randomness.
		VmSnapshotData snapshot = new VmSnapshotData(Program.FORMAT,
			ByteBuffer.wrap(current.saveState()), data.pendingTicks(), current.seed());
		// A snapshot over the RAM tier's limit is not written, since the same hardware could not
		// restore it.
		if (!snapshot.fits(data.hardware())) {
			// A snapshot the hardware cannot restore is not saved; the miner is saved halted instead.
			TelretraMod.LOGGER.warn(
				"Miner {}: unit snapshot of {} bytes exceeds the {} of its RAM tier; saved stopped",
				uuid(), snapshot.unit().remaining(), VmSnapshotData.maxBytes(data.hardware().ramBytes()));
			// Tell the owner once, once someone has heard it.
			if (!snapshotWarned) {
				// The flag is set only when some online player heard the message, so an offline
				// owner is told on a later save.
				snapshotWarned = tellOwner(data.owner().orElse(null), SNAPSHOT_TOO_LARGE_KEY);
			}
			// The body is saved HALTED with no snapshot; on load ensureUnit then sees a terminal
			// state and does not try to restore.
			return saved.withState(AutomatonState.HALTED, 0);
		}
		return saved.withSnapshot(snapshot);
	}

	/** Remembers a suspended run's ticks and input, unless the program has already ended. */
	public void suspendRun(long ticks, List<String> stdin) {
		if (!data.state().isTerminal()) {
			data = data.withRun(Optional.of(new RunData(ticks, stdin)));
		}
	}

	public Optional<RunData> run() {
		return data.run();
	}

	public void clearRun() {
		this.data = data.withRun(Optional.empty());
	}

	public boolean restoreRefused() {
		return restoreRefused;
	}

	/** True while the body's saved data could not be decoded. */
	public boolean undecodable() {
		return undecodable != null;
	}

	/** Places the body centered on the block and turns it to the facing. */
	public void placeAt(class_2338 pos, Direction facing) {
		setFacing(facing);
		snapTo(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
			toYaw(facing), 0.0F);
	}

	private static float toYaw(Direction facing) {
		return switch (facing) {
			case NORTH -> 180.0F;
			case EAST -> 270.0F;
			case SOUTH -> 0.0F;
			case WEST -> 90.0F;
		};
	}

	@Override
	public void defineData(SyncedData synced) {
		synced.define(DATA_VISUAL, VisualState.IDLE.id());
		synced.define(DATA_BUBBLE, "");
		synced.define(DATA_GAUGE, 0);
		synced.define(DATA_AWAITING_INPUT, false);
		synced.define(DATA_KITS, (byte) 0);
		synced.define(DATA_CHEERED, false);
		// The default packs the standard model's hardware with the base slot count; the tick loop
		// corrects it once the real data is known.
		synced.define(DATA_HARDWARE, Upgrade.pack(LevelAutomata.MODEL.hardware(), INVENTORY_SLOTS));
	}

	@Override
	public void loadData(DataIn input) {
		Kept<AutomatonData> kept = input.get(DATA_KEY, KEPT).orElse(Kept.of(fresh()));
		// Only a Raw result marks the body undecodable; the raw save is held so saveData can write
		// it back byte for byte.
		undecodable = kept instanceof Kept.Raw<AutomatonData> raw ? raw : null;
		if (undecodable != null) {
			// The raw data is kept and written back unchanged by saveData.
			TelretraMod.LOGGER.warn(
				"Miner {} at {}: saved data kept raw, inert until a build that reads it: {}",
				uuid(), blockPos(), undecodable.reason());
		}
		// An undecodable save has no value, so the body falls back to fresh data while staying
		// inert through the undecodable flag.
		data = kept.value().orElse(fresh());
		// Restore at least as many slots as the save carried.
		emptyInventory(Math.max(input.itemSlots(INVENTORY_KEY), Math.min(input.getInt(SLOTS_KEY, 0), MAX_SAVED_SLOTS)));
		class_2371<class_1799> saved =
			class_2371.method_10213(inventory.method_5439(), class_1799.field_8037);
		input.getItems(INVENTORY_KEY, saved);
		for (int slot = 0; slot < saved.size(); slot++) {
			inventory.method_5447(slot, saved.get(slot));
		}
		field_6011.method_12778(DATA_KITS, input.getByte(KITS_KEY, (byte) 0));
		method_36456(toYaw(data.facing()));
		unit = null; // recreated lazily by ensureUnit
		postMortem = null;
		lastBox = null;
		boxedTick = 0L;
		// Each load clears the refusal, so ensureUnit gets one fresh restore attempt.
		restoreRefused = false; // each load gets one fresh restore attempt
		// A paused flag on a finished program is ignored, so a halted body never loads as PAUSED.
		paused = data.paused() && !data.state().isTerminal();
		show(undecodable != null ? VisualState.FAULTED : VisualState.of(data.state(), null));
	}

	@Override
	public void saveData(DataOut output) {
		// Undecodable data is written back unchanged.
		output.put(DATA_KEY, KEPT,
			undecodable != null ? undecodable : Kept.of(persisted()));
		class_2371<class_1799> held =
			class_2371.method_10213(inventory.method_5439(), class_1799.field_8037);
		for (int slot = 0; slot < held.size(); slot++) {
			held.set(slot, inventory.method_5438(slot));
		}
		output.putItems(INVENTORY_KEY, held);
		output.putByte(KITS_KEY, field_6011.method_12789(DATA_KITS));
		// The size is stored so cargo slots above the model's base survive a reload.
		output.putInt(SLOTS_KEY, inventory.method_5439());
	}

	public boolean method_5698(class_1297 attacker) {
		if (attacker instanceof class_3222 player && Levels.of(this) instanceof class_3218 serverLevel) {
			pickUp(player, serverLevel); // hitting the body picks it up, with its program and cargo
		}
		// Returning true treats every hit as handled, so a player's hit picks the body up instead
		// of damaging it.
		return true;
	}

	@Override
	public boolean damaged(class_1282 source, float amount) {
		// The body never takes damage.
		return false;
	}

	public boolean method_5863() {
		return true;
	}

	public boolean method_5810() {
		return false;
	}
}
