package telretra.common.progression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import telretra.common.content.MissionOrder;
import telretra.content.ContentId;
import telretra.content.model.ContentReference;
import telretra.content.model.Mission;
import telretra.content.progression.PlayerProgress;

/**
 * The progression data sent to the client: the devices the player has unlocked and their
 * missions.
 *
 * @param unlocked references of the devices the player has unlocked, as namespaced text
 * @param missions per mission progression, keyed by id
 * @param available ids of the missions the player may attempt
 * @param storyEnabled whether the world plays with story progression
 * @param startingLevel the level the player chose to start at
 * @param blocksEnabled whether the server offers the blocks view
 */
public record ProgressSyncData(List<String> unlocked, Map<String, MissionRow> missions, List<String> available, boolean storyEnabled,
		String startingLevel, boolean blocksEnabled) {

	/**
	 * Shared by every caller of empty; its lists and map cannot be changed, so sharing is
	 * harmless.
	 */
	private static final ProgressSyncData EMPTY = new ProgressSyncData(List.of(), Map.of(), List.of(), true,
		PlayerProgress.empty().startingLevel(), true);

	public ProgressSyncData {
		// Copied so the synced data cannot change after it is built; a null element is refused
		// here.
		unlocked = List.copyOf(unlocked);
		// missions ordered by id
		missions = Collections.unmodifiableMap(new TreeMap<>(missions));
		available = List.copyOf(available);
	}

	/**
	 * What a player has done about one mission.
	 *
	 * @param stars the goals achieved, as ids
	 * @param attempts the attempts
	 * @param hintsUsed the hints asked
	 * @param completed whether the mission is completed
	 */
	public record MissionRow(List<String> stars, int attempts, int hintsUsed, boolean completed) {

		/**
		 * Shared default for missions the player never touched: no stars, no attempts, no hints,
		 * not completed.
		 */
		private static final MissionRow NONE = new MissionRow(List.of(), 0, 0, false);

		public MissionRow {
			stars = List.copyOf(stars);
		}
	}

	/**
	 * Captures what a player holds.
	 *
	 * @param order the order of the missions
	 * @param progress the player's progression
	 * @param storyEnabled whether the world has a story
	 * @param blocksEnabled whether the server offers the blocks view
	 * @return their situation as sent to their client
	 */
	public static ProgressSyncData of(MissionOrder order, PlayerProgress progress, boolean storyEnabled, boolean blocksEnabled) {
		// Devices are compared as namespaced text, so lookups in unlocked must pass the same
		// toString form.
		var unlocked = progress.unlocked().stream().map(ContentReference::toString).toList();

		var missions = new TreeMap<String, MissionRow>();
		// Only missions with a record appear; completion is taken from progress rather than the
		// record itself.
		progress.missions().forEach((id, record) ->
			missions.put(id.toString(), row(record, progress.completed(id))));

		var available = new ArrayList<String>();
		// Kept in the order's mission order, not sorted like missions.
		for (var mission : order.missions()) {
			if (order.available(progress, mission)) {
				available.add(mission.id().toString());
			}
		}
		return new ProgressSyncData(unlocked, missions, available, storyEnabled, progress.startingLevel(), blocksEnabled);
	}

	/**
	 * An empty situation: story enabled, nothing unlocked, no missions.
	 *
	 * @return an empty situation
	 */
	public static ProgressSyncData empty() {
		return EMPTY;
	}

	/**
	 * Tells whether a device has been unlocked.
	 *
	 * @param reference the reference of the device, as namespaced text
	 * @return whether it may be held and used
	 */
	public boolean unlocked(String reference) {
		return this.unlocked.contains(reference);
	}

	/**
	 * Tells whether a codex entry may be opened: always in a world without story, otherwise when
	 * the item is unlocked or the entry is among those granted.
	 *
	 * @param reference the reference of the item, as namespaced text
	 * @param permanent the entries granted
	 * @return whether the entry may be read
	 */
	public boolean codex(String reference, Set<String> permanent) {
		// Without story every entry opens, so unlocked and permanent are only checked when the
		// story is on.
		return !this.storyEnabled || this.unlocked(reference) || permanent.contains(reference);
	}

	/**
	 * Tells whether a mission may be attempted.
	 *
	 * @param missionId the id of the mission, as namespaced text
	 * @return whether it may be played
	 */
	public boolean available(String missionId) {
		return this.available.contains(missionId);
	}

	/**
	 * The progression on a mission, an unstarted one if the player never touched it.
	 *
	 * @param missionId the id of the mission, as namespaced text
	 * @return what the player has done about it
	 */
	public MissionRow row(String missionId) {
		// Missing ids fall back to NONE, so callers never get null.
		return this.missions.getOrDefault(missionId, MissionRow.NONE);
	}

	private static MissionRow row(PlayerProgress.MissionRecord record, boolean completed) {
		return new MissionRow(List.copyOf(record.stars()), record.attempts(), record.hintsUsed(), completed);
	}
}
