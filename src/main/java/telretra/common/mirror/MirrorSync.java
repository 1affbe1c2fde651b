package telretra.common.mirror;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

import telretra.common.TelretraMod;
import telretra.common.mission.MissionSession;
import telretra.common.mission.MissionSessions;
import telretra.common.terminal.ProgramCompiler;
import telretra.common.terminal.TerminalBlockEntity;
import telretra.compat.text.Texts;
import telretra.content.ContentId;
import telretra.content.compile.ProgramCompilation;
import telretra.lang.mirror.MirrorLayout;
import telretra.lang.mirror.MirrorPaths;

/**
 * Keeps every loaded {@link TerminalBlockEntity}'s project mirrored in a folder, and folds the
 * external editor's writes back in.
 *
 * <p>Terminals owned by a mission share one folder per mission, while freestanding Terminals each
 * get one named after their dimension and position.</p>
 *
 * <p>The watcher thread only queues events; the server thread passes them through
 * {@link MirrorCoalescer} and applies them once they settle.</p>
 */
public final class MirrorSync {
	/** The watcher thread's name. */
	public static final String THREAD_NAME = "Telretra-Mirror-Watcher";

	/** At most this many queued Terminals are reconciled per tick. */
	public static final int RECONCILE_PER_TICK = 4;

	/** The open mirrors, by server. */
	private static final Map<MinecraftServer, MirrorSync> INSTANCES = new HashMap<>();

	private final Path root;
	/**
	 * The listener is called on the server thread, from tick, changed, backup and reconcile.
	 */
	private final Listener listener;

	private final WatchService service;
	private final Thread thread;

	/** Watch events from the watcher thread: a directory and a file name. */
	private final ConcurrentLinkedQueue<MirrorCoalescer.Key> events = new ConcurrentLinkedQueue<>();
	/** Loaded Terminals waiting for a reconcile. */
	private final ConcurrentLinkedQueue<Loaded> reconciles = new ConcurrentLinkedQueue<>();
	private final MirrorCoalescer coalescer = new MirrorCoalescer();

	/** Each mirrored folder, by its path. */
	private final Map<Path, Folder> folders = new HashMap<>();
	/** Folders whose last push or reconcile failed, retried every 40 ticks. */
	private final Set<Path> retry = new LinkedHashSet<>();
	/** Folders found to sit behind a link, so each is logged once. */
	private final Set<Path> skipped = new HashSet<>();
	/** Terminals whose kept-raw project was already reported. */
	private final Set<Loaded> keptRawTold = new HashSet<>();

	/** Keys whose last read failed: a first failure is retried, a second one in a row is dropped. */
	private final Set<MirrorCoalescer.Key> unreadable = new HashSet<>();

	/**
	 * Set once by stop and never cleared; every public entry point then returns early.
	 */
	private boolean stopped;

	/** Whether disk changes are being applied to a Terminal, so {@link #changed} does not push them back. */
	private boolean applying;

	private MirrorSync(Path root, Listener listener, WatchService service) {
		this.root = root;
		this.listener = listener;
		this.service = service;
		this.thread = new Thread(this::watch, THREAD_NAME);

		// Daemon so a watcher blocked in take never keeps the process alive.
		thread.setDaemon(true);
	}

	/** Starts watching {@code root} for every program's folder. */
	public static MirrorSync open(Path root, Listener listener) throws IOException {
		Path absolute = root.toAbsolutePath().normalize();

		MirrorSync sync = new MirrorSync(absolute, listener, absolute.getFileSystem().newWatchService());

		sync.thread.start();

		return sync;
	}

	/**
	 * {@link #open open}s the mirror for {@code server}, replacing any earlier one for it.
	 *
	 * @throws IOException the watch service cannot be opened
	 */
	public static MirrorSync start(MinecraftServer server, Path root, Listener listener) throws IOException {
		MirrorSync sync = MirrorSync.open(root, listener);

		INSTANCES.put(server, sync);

		return sync;
	}

	/** The mirror started for {@code server}, if any. */
	public static Optional<MirrorSync> of(MinecraftServer server) {
		return Optional.ofNullable(INSTANCES.get(server));
	}

	/** The mirror folder. */
	public Path root() {
		return root;
	}

	/** Shuts the watcher thread down. */
	public void stop() {
		stopped = true;

		// Removes this mirror only if it is still the one registered, so a newer mirror for the
		// same server survives.
		INSTANCES.values().remove(this);

		try {
			// Closing the service wakes take with ClosedWatchServiceException, which ends the
			// watcher thread.
			service.close();
		} catch (IOException e) {
			TelretraMod.LOGGER.warn("mirror: cannot close the watch service: {}", e.getMessage());
		}

		try {
			// Waits at most one second; the thread is a daemon, so a late exit cannot block
			// shutdown.
			thread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Whether {@link #stop} has been called. */
	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Pushes {@code terminal}'s project into its folder after {@code path} changed; a {@code *}
	 * stands for the whole project. A folder that cannot be written is retried from {@link #tick}.
	 */
	public void changed(TerminalBlockEntity terminal, String path) {
		// Writes made while applying disk changes would echo straight back to disk, so they are
		// skipped.
		if (stopped || applying || !(terminal.method_10997() instanceof class_3218 level)) return;

		if (terminal.projectKeptRaw()) {
			TelretraMod.LOGGER.debug("mirror: {} not pushed, the Terminal's project is kept raw", path);

			return;
		}

		Folder folder = folderOf(level, terminal);

		if (folder == null) return;

		Path directory = folder.mirror.directory();

		try {
			Map<String, String> files = terminal.files();

			// Only a single named path that is no longer in the project is a deletion; "*" never
			// tombstones.
			if (!path.equals("*") && !files.containsKey(path)) {
				// A file deleted from the project is tombstoned in the folder.
				folder.mirror.tombstone(path).ifPresent(grave -> logTombstone(path, grave));
			}

			MirrorFolder.Pushed pushed = folder.mirror.push(files);

			// A successful push clears any pending retry for this folder.
			retry.remove(directory);
			TelretraMod.LOGGER.debug("mirror: {} pushed to {}", path, directory);
			pushed.tombstoned().forEach(MirrorSync::logTombstone);
			notifyConflicts(terminal, pushed.backedUp());
		} catch (IOException e) {
			// Logs only on the first failure of a folder; repeats while it stays in retry are
			// quiet.
			if (retry.add(directory))
				TelretraMod.LOGGER.warn("mirror: cannot write {}: {}", directory, e.getMessage());
		}
	}

	/** Logs where a deleted file was kept. */
	private static void logTombstone(String name, String grave) {
		TelretraMod.LOGGER.info("mirror: {} kept as {}", name, grave);
	}

	/** Tells the Terminal's player about every disk copy a merge kept. */
	private void notifyConflicts(TerminalBlockEntity terminal, Map<String, String> backedUp) {
		backedUp.forEach((name, backup) -> {
			TelretraMod.LOGGER.info("mirror: disk copy of {} kept as {}", name, backup);
			listener.notify(terminal, Texts.translatable("ui.telretra.mirror.conflict", name, backup));
		});
	}

	/** Backs up the disk copy of {@code path} in {@code terminal}'s folder, telling the player if a copy was kept. */
	public void backup(TerminalBlockEntity terminal, String path) {
		// Invalid paths are skipped before any folder is created or watched.
		if (stopped || terminal.projectKeptRaw() || !ProgramCompiler.isValidPath(path)) return;
		if (!(terminal.method_10997() instanceof class_3218 level)) return;

		Folder folder = folderOf(level, terminal);

		if (folder == null) return;

		try {
			folder.mirror.backup(path).ifPresent(backup -> notifyConflicts(terminal, Map.of(path, backup)));
		} catch (IOException e) {
			TelretraMod.LOGGER.warn("mirror: cannot back up {} in {}: {}",
					path,
					folder.mirror.directory(),
					e.getMessage());
		}
	}

	/** Queues {@code terminal} for a reconcile on a later tick. */
	public void loaded(TerminalBlockEntity terminal) {
		if (stopped || !(terminal.method_10997() instanceof class_3218 level)) return;

		// Only level and position are kept, so a Terminal unloaded before the tick is skipped
		// then.
		reconciles.add(new Loaded(level, terminal.method_11016()));
	}

	/**
	 * Hands the watcher's events to the coalescer, applies the settled ones, reconciles a few queued
	 * Terminals, and every 40 ticks retries the failed folders. Writes made meanwhile are not pushed
	 * back.
	 */
	public void tick(long now) {
		if (stopped) return;

		// Drains everything the watcher queued; the coalescer decides when each key has settled.
		for (MirrorCoalescer.Key key = events.poll(); key != null; key = events.poll())
			coalescer.offer(key, now);

		// Everything applied here writes into Terminals, which calls changed; the flag stops those
		// pushes.
		applying = true;
		try {
			for (MirrorCoalescer.Key key : coalescer.settled(now)) apply(key, now);

			// The per-tick cap spreads many loaded Terminals over several ticks.
			for (int i = 0; i < RECONCILE_PER_TICK; i++) {
				Loaded loaded = reconciles.poll();

				if (loaded == null) break;
				// An unloaded position is not loaded by the reconcile; its entry is dropped.
				if (!loaded.level.method_8477(loaded.pos)) continue;
				if (!(loaded.level.method_8321(loaded.pos) instanceof TerminalBlockEntity terminal)) continue;

				reconcile(terminal);
			}
		} finally {
			applying = false;
		}

		// With now at 0, 40, 80 and so on, failed folders retry about every two seconds at 20
		// ticks per second.
		if (now % 40 == 0) retryPushes();
	}

	/** Merges {@code terminal}'s folder with its project: imports disk files, and reports backups and extra files. */
	public void reconcile(TerminalBlockEntity terminal) {
		if (stopped || !(terminal.method_10997() instanceof class_3218 level)) return;

		// A kept-raw project is not mirrored; it is reported once.
		if (terminal.projectKeptRaw()) {
			// Keyed by level and position, so each kept-raw Terminal is reported once per mirror.
			if (keptRawTold.add(new Loaded(level, terminal.method_11016()))) {
				TelretraMod.LOGGER.info("mirror: Terminal at {} holds a project this build could not decode, not mirrored",
					terminal.method_11016());

				listener.notify(terminal, Texts.translatable("ui.telretra.mirror.skipped"));
			}

			return;
		}

		Folder folder = folderOf(level, terminal);

		if (folder == null) return;

		Map<String, String> files = terminal.files();
		// Whether the project is still the untouched template.
		boolean templateOnly = files.equals(Map.of("main.c",
				"#include <telretra/bot.h>\n\nint main(void) {\n  bot_say(\"Hello, Telretra!\");\n  bot_move_forward();\n  return 0;\n}\n"));

		// Saved and restored rather than cleared, because tick already sets the flag around this
		// call.
		var wasApplying = applying;
		applying = true;
		try {
			// templateOnly lets the folder treat an untouched starter project as replaceable by
			// disk files.
			MirrorFolder.Reconciled reconciled = folder.mirror.reconcile(files, templateOnly);

			retry.remove(folder.mirror.directory());

			reconciled.imported().forEach((name, text) -> {
				// write returns false when the Terminal refuses the file, which is then not
				// reported as imported.
				if (terminal.write(name, text)) {
					TelretraMod.LOGGER.info("mirror: {} imported from {} into the Terminal at {}",
							name,
							folder.mirror.directory(),
							terminal.method_11016());
					listener.fileChanged(terminal, name, text);
					listener.notify(terminal, Texts.translatable("ui.telretra.mirror.imported", name));
				}
			});

			notifyConflicts(terminal, reconciled.backedUp());

			for (String name : reconciled.extra())
				listener.notify(terminal, Texts.translatable("ui.telretra.mirror.extra", name));
		} catch (IOException e) {
			if (retry.add(folder.mirror.directory()))
				TelretraMod.LOGGER.warn("mirror: cannot reconcile {}: {}", folder.mirror.directory(), e.getMessage());
		} finally {
			applying = wasApplying;
		}
	}

	/** Re-pushes the failed folders from the Terminal each one is mapped to, if it is loaded. */
	private void retryPushes() {
		// Copied because changed and the branch below both remove from retry while iterating.
		for (Path directory : new ArrayList<>(retry)) {
			Folder folder = folders.get(directory);
			TerminalBlockEntity terminal = loadedTerminal(directory);

			if (folder == null || terminal == null) continue;

			// The Terminal now mirrors into another folder: drop this one's retry.
			if (!directory.equals(MirrorPaths.resolveInside(root, keyOf(folder.level, terminal)))) {
				retry.remove(directory);

				continue;
			}

			changed(terminal, "*");
		}
	}

	/**
	 * The folder {@code terminal} mirrors into, registered and watched on first use, and adopting
	 * the Terminal; {@code null} if the folder sits behind a link.
	 */
	private @Nullable Folder folderOf(class_3218 level, TerminalBlockEntity terminal) {
		Path directory = MirrorPaths.resolveInside(root, keyOf(level, terminal));

		// A folder behind a link is never created, watched or registered.
		if (linked(directory, terminal.method_11016())) return null;

		Folder folder = folders.get(directory);

		if (folder == null) {
			folder = new Folder(new MirrorFolder(directory), level, terminal.method_11016());

			folders.put(directory, folder);
			// Watched once, on first registration; later calls only update where its Terminal
			// stands.
			watch(directory);
		} else {
			// One folder stands for one Terminal: the latest caller becomes its Terminal.
			folder.level = level;
			folder.pos = terminal.method_11016();
		}

		folder.mirror.adopt(terminal);

		return folder;
	}

	/** Whether {@code directory} has a linked component below the root; each such folder is logged once. */
	private boolean linked(Path directory, net.minecraft.class_2338 pos) {
		// Once found linked, a folder stays skipped for the mirror's lifetime without rechecking
		// the disk.
		if (skipped.contains(directory)) return true;

		Path link = MirrorPaths.linkedComponent(root, directory);

		if (link == null) return false;

		TelretraMod.LOGGER.warn("mirror: {} is a link, the Terminal at {} is not mirrored", link, pos);
		skipped.add(directory);

		return true;
	}

	/** The folder's path below the root: by mission for a mission's Terminal, else by dimension and position. */
	private static String[] keyOf(class_3218 level, TerminalBlockEntity terminal) {
		// A mission's Terminals all map to the same folder, so they share one mirror.
		Optional<MissionSession> session = MissionSessions.of(level.method_8503()).ownerOf(terminal);

		if (session.isPresent()) {
			ContentId id = session.get().mission().id();

			return new String[] { "missions", MirrorPaths.missionSlug(id.namespace(), id.path()) };
		}

		class_2960 dimension = level.method_27983().method_29177();
		net.minecraft.class_2338 pos = terminal.method_11016();

		return new String[] {
			"terminals",
			MirrorPaths.terminalSlug(dimension.method_12836(),
					dimension.method_12832(),
					pos.method_10263(),
					pos.method_10264(),
					pos.method_10260()) };
	}

	/** Creates and watches {@code directory}; a failure is only logged. */
	private void watch(Path directory) {
		try {
			Files.createDirectories(directory);

			// Deletions are not watched; a file removed from disk does not change the project.
			directory.register(service,
					StandardWatchEventKinds.ENTRY_CREATE,
					StandardWatchEventKinds.ENTRY_MODIFY,
					StandardWatchEventKinds.OVERFLOW);
		} catch (IOException | ClosedWatchServiceException e) {
			TelretraMod.LOGGER.warn("mirror: cannot watch {}: {}", directory, e.getMessage());
		}
	}

	/** The Terminal currently loaded for the folder {@code directory}. */
	private @Nullable TerminalBlockEntity loadedTerminal(Path directory) {
		Folder folder = folders.get(directory);

		if (folder == null || !folder.level.method_8477(folder.pos)) return null;

		return folder.level.method_8321(folder.pos) instanceof TerminalBlockEntity terminal? terminal : null;
	}

	/** Applies one settled event: pulls the file into its Terminal, or rescans the folder for {@code *}. */
	private void apply(MirrorCoalescer.Key key, long now) {
		Folder folder = folders.get(key.directory());

		if (folder == null) return;

		TerminalBlockEntity terminal = loadedTerminal(key.directory());

		// The Terminal is not loaded: keep the event for later.
		if (terminal == null) {
			// Re-offered at now, so it is tried again once it settles again, until the Terminal
			// loads.
			coalescer.offer(key, now);

			return;
		}

		// Checked again here because a folder can become linked after it was registered.
		if (linked(key.directory(), folder.pos)) return;

		String name = key.name();

		if (name.equals("*")) {
			rescan(key.directory(), terminal, now);

			return;
		}

		// Layout files the mirror keeps for itself and invalid names are never pulled.
		if (MirrorLayout.isLayoutPath(name) || !ProgramCompiler.isValidPath(name)) {
			TelretraMod.LOGGER.debug("mirror: {} in {} is not a project file", name, key.directory());

			return;
		}

		folder.mirror.adopt(terminal);

		MirrorFolder.Pulled pulled = folder.mirror.pull(name);

		// Any other outcome ends a failure run, so the next read failure counts as a first one
		// again.
		if (!(pulled instanceof MirrorFolder.Unreadable)) unreadable.remove(key);

		if (pulled instanceof MirrorFolder.Text pulledText) {
			String text = pulledText.text();

			// Identical disk text only updates the sync record, avoiding a write and an echo back.
			if (terminal.files().containsKey(name) && text.equals(terminal.text(name))) {
				folder.mirror.markSynced(name, text);
			} else if (terminal.write(name, text)) {
				folder.mirror.markSynced(name, text);
				listener.fileChanged(terminal, name, text);
			} else {
				// write refusing a new file is reported as too many files.
				listener.notify(terminal, Texts.translatable("ui.telretra.mirror.refused.too_many", name));
			}
		} else if (pulled instanceof MirrorFolder.Refused refused) {
			String reason = refused.key();

			TelretraMod.LOGGER.warn("mirror: {} in {} refused: {}", name, key.directory(), reason);
			listener.notify(terminal, Texts.translatable(reason, name));
		} else if (pulled instanceof MirrorFolder.Unreadable failed) {
			// A first failure is retried; a second one in a row drops the event.
			if (unreadable.add(key)) {
				coalescer.offer(key, now);
			} else {
				unreadable.remove(key);
				TelretraMod.LOGGER.warn("mirror: cannot read {} in {}, dropped: {}",
						name,
						key.directory(),
						failed.reason());
			}
		} else if (!(pulled instanceof MirrorFolder.Absent) && !(pulled instanceof MirrorFolder.Echo)) {
			// Absent and Echo need nothing; any other result type is unexpected.
			throw new IllegalStateException(pulled.getClass().getName());
		}
	}

	/** Queues an event for every project file now in {@code directory}, within {@link #rescanNames}'s room. */
	private void rescan(Path directory, TerminalBlockEntity terminal, long now) {
		SortedSet<String> disk;

		try (Stream<Path> children = Files.list(directory)) {
			// TreeSet sorts the names, so which new files fit the limit is decided alphabetically.
			disk = children.map(child -> String.valueOf(child.getFileName()))
					.filter(ProgramCompilation::isValidPath)
					.collect(Collectors.toCollection(TreeSet::new));
		} catch (IOException e) {
			TelretraMod.LOGGER.warn("mirror: cannot list {}: {}", directory, e.getMessage());

			return;
		}

		for (String name : rescanNames(disk, terminal.files().keySet()))
			coalescer.offer(new MirrorCoalescer.Key(directory, name), now);
	}

	/** The disk names to rescan: every one already in the project, and new ones up to a project of 8 files. */
	static List<String> rescanNames(SortedSet<String> disk, Set<String> project) {
		List<String> names = new ArrayList<>();
		// Negative or zero when the project already has 8 or more files; then only known names are
		// kept.
		int room = TerminalBlockEntity.MAX_FILES - project.size();

		// For example, a 6-file project with disk names a, b, c, none in the project, gives a and
		// b.
		for (String name : disk) {
			if (project.contains(name)) {
				names.add(name);

				continue;
			}

			if (room > 0) {
				room--;
				names.add(name);
			}
		}

		return names;
	}

	/** The watcher thread: hands events to the server thread, and nothing else. */
	private void watch() {
		for (;;) {
			WatchKey key;
			try {
				// Blocks until a folder has events; it runs off the server thread, so it only
				// queues.
				key = service.take();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();

				return;
			} catch (ClosedWatchServiceException e) {
				return;
			}

			Path directory = (Path) key.watchable();

			for (WatchEvent<?> event : key.pollEvents()) {
				Object context = event.context();

				// An overflow or a nameless event rescans the whole folder.
				String name = StandardWatchEventKinds.OVERFLOW.equals(event.kind()) || context == null?
						"*":
						context.toString();

				events.add(new MirrorCoalescer.Key(directory, name));
			}

			// Without reset, the key stops delivering events for this folder.
			key.reset();
		}
	}

	/** What the mirror reports to the Terminals it changes. */
	public interface Listener {
		/** A pull changed {@code file} in {@code terminal}'s project to {@code content}. */
		void fileChanged(TerminalBlockEntity terminal, String file, String content);

		/** Tells the player about {@code message} concerning {@code terminal}. */
		void notify(TerminalBlockEntity terminal, class_2561 message);
	}

	/** A Terminal's level and position. */
	private record Loaded(class_3218 level, net.minecraft.class_2338 pos) {}

	/** A mirrored folder, and the Terminal it currently stands in for. */
	private static final class Folder {
		final MirrorFolder mirror;

		/** Where its Terminal was last seen. */
		class_3218 level;
		net.minecraft.class_2338 pos;

		Folder(MirrorFolder mirror, class_3218 level, net.minecraft.class_2338 pos) {
			this.mirror = mirror;
			this.level = level;
			this.pos = pos;
		}
	}
}
