package telretra.common.progression;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

import telretra.common.content.MissionOrder;
import telretra.content.ContentId;
import telretra.content.model.Mission;
import telretra.content.progression.PlayerProgress;
import telretra.i18n.MessageKey;

/**
 * What the mission board shows: the rows to draw and which mission is suggested next.
 *
 * @param rows every mission of the order, unlocked or not
 * @param next the suggested mission, as a namespaced id; empty when nothing applies
 */
public record BoardData(List<Row> rows, String next) {

	public BoardData {
		// Copied so the board keeps the rows it was built with even if the caller's list changes
		// later; a null row is refused here.
		rows = List.copyOf(rows);
	}

	/**
	 * Where a mission stands for the player.
	 */
	public enum State { LOCKED, AVAILABLE, COMPLETED }

	/**
	 * One row of the board.
	 *
	 * @param id id, as namespaced text
	 * @param act act number
	 * @param chapter chapter number
	 * @param title resolved title in the player's language
	 * @param state where the mission stands
	 * @param starsEarned goals achieved
	 * @param starsTotal goals defined
	 * @param examination whether it is an examination
	 */
	public record Row(String id, int act, int chapter, String title, State state,
			int starsEarned, int starsTotal, boolean examination) {}

	/**
	 * Builds the board of an order for a progression.
	 *
	 * @param order the order to show
	 * @param progress the player's progression
	 * @param render resolves a message key for the player's language
	 * @return the board to draw
	 */
	public static BoardData of(MissionOrder order, PlayerProgress progress, Function<MessageKey, String> render) {
		var rows = new ArrayList<Row>();
		// Only AVAILABLE missions can become the suggestion, so when every mission is locked or
		// completed the board suggests nothing.
		var next = ""; // empty until an available mission turns up
		// The interrupted mission, when it is available, wins the suggestion over the first
		// available one.
		var session = progress.session();
		// With no session there is no interrupted mission; equals against null then never matches,
		// so the first available mission is kept.
		@Nullable ContentId interrupted = session == null ? null : session.mission();
		for (var mission : order.missions()) {
			var state = progress.completed(mission.id()) ? State.COMPLETED
				: order.available(progress, mission) ? State.AVAILABLE : State.LOCKED;
			// The first available mission fills next and later ones only replace it if they are
			// the interrupted one, so with A and C available and C interrupted, next is C.
			if (state == State.AVAILABLE && (next.isEmpty() || mission.id().equals(interrupted))) {
				next = mission.id().toString();
			}
			// Stars earned come from the player's record and stars total from the mission
			// definition, so a board can show 2 of 3.
			rows.add(new Row(mission.id().toString(), mission.act(), mission.chapter(),
				render.apply(mission.title()), state, progress.of(mission.id()).stars().size(),
				mission.stars().size(), mission.type() == Mission.Type.EXAMINATION));
		}
		return new BoardData(rows, next);
	}
}
