/*
 * Implements the editor actions for one terminal position. File, compile, run-control, debug, hint
 * and backup requests become payloads sent to the server, each carrying pos. Codex and skill-tree
 * actions instead close any open editor and switch the client screen. TerminalInput and
 * EditorState are sent without a position.
 */
package telretra.editor.client;

import java.util.Optional;

import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_437;

import telretra.common.content.BuiltinContent;
import telretra.common.debug.DebugOp;
import telretra.common.net.Payloads;
import telretra.compat.mc.Mc;
import telretra.content.progression.CodexLinks;
import telretra.editor.codex.CodexModel;
import telretra.editor.codex.CodexScreen;
import telretra.editor.model.FileOp;
import telretra.editor.net.ClientNet;
import telretra.editor.screen.EditorActions;
import telretra.editor.screen.EditorScreen;

/** {@link EditorActions} backed by packets to the editor block at {@code pos}. */
public final class PacketActions implements EditorActions {
	/**
	 * Terminal block position sent in every position-bearing payload and reported by terminal.
	 */
	private final class_2338 pos;

	PacketActions(class_2338 pos) {
		this.pos = pos;
	}

	@Override
	public void openCodex(String code) {
		// The editor is closed first so the codex replaces it; unknown codes open the index.
		class_310 client = class_310.method_1551();
		closeEditor(client);
		// The codex page's back action sets no screen, so leaving it closes the UI rather than
		// returning to the editor.
		Mc.setScreen(client, CodexLinks.entryFor(code, TelretraClient.render(client))
				.map(id -> TelretraClient.codex(client, id, () -> Mc.setScreen(client, null)))
				.orElseGet(() -> TelretraClient.codexIndex(client)));
	}

	@Override
	public void openCodexSheet(String docKey) {
		// Falls back to an empty page titled after the key when the builtin pack has no such sheet.
		class_310 client = class_310.method_1551();
		// A docKey with no sheet key does nothing, and the editor stays open.
		CodexModel.sheetKeyOf(docKey).ifPresent(key -> {
			CodexModel page = BuiltinContent.pack()
					.flatMap(pack -> CodexModel.sheet(key, pack.texts("telretra"), TelretraClient.locale(client)))
					.orElseGet(() -> CodexModel.empty(CodexModel.lastSegment(key.value()), TelretraClient.locale(client)));
			closeEditor(client);
			Mc.setScreen(client, new CodexScreen(page, () -> Mc.setScreen(client, null),
					TelretraClient.follow(client), class_156.method_18349()));
		});
	}

	/** Closes the open editor screen, if any. */
	private static void closeEditor(class_310 client) {
		// Only an EditorScreen is closed; any other screen is simply replaced by setScreen.
		if (Mc.screen(client) instanceof EditorScreen editor) {
			editor.method_25419();
		}
	}

	@Override
	public Optional<class_2338> terminal() {
		// Always present, because an instance is bound to one terminal.
		return Optional.of(pos);
	}

	@Override
	public void openSkillTree() {
		class_310 client = class_310.method_1551();
		closeEditor(client);
		Mc.setScreen(client, TelretraClient.skillTree(client));
	}

	@Override
	public void save(String path, String text) {
		ClientNet.send(new Payloads.SaveFile(pos, path, text));
	}

	@Override
	public void compile(String path, String text) {
		// Compile and run share CompileRequest; the final flag is true only for run.
		ClientNet.send(new Payloads.CompileRequest(pos, path, text, false));
	}

	@Override
	public void run(String path, String text) {
		ClientNet.send(new Payloads.CompileRequest(pos, path, text, true));
	}

	@Override
	public void stop() {
		control(Payloads.RunControl.Command.STOP);
	}

	@Override
	public void pause() {
		control(Payloads.RunControl.Command.PAUSE);
	}

	@Override
	public void resume() {
		// Resume is sent as the RUN command.
		control(Payloads.RunControl.Command.RUN);
	}

	@Override
	public void step() {
		control(Payloads.RunControl.Command.STEP);
	}

	@Override
	public void reset() {
		control(Payloads.RunControl.Command.RESET);
	}

	private void control(Payloads.RunControl.Command command) {
		ClientNet.send(new Payloads.RunControl(pos, command));
	}

	@Override
	public void input(String line) {
		// Carries only the line, with no terminal position.
		ClientNet.send(new Payloads.TerminalInput(line));
	}

	@Override
	public void revealHint() {
		ClientNet.send(new Payloads.RevealHint(pos));
	}

	@Override
	public void debug(DebugOp op, String path, int line) {
		ClientNet.send(new Payloads.DebugControl(pos, op, path, line));
	}

	@Override
	public void fileOperation(FileOp op, String path, String to) {
		// Exhaustive switch mapping each editor FileOp to its wire constant, so a new FileOp
		// constant fails to compile until it is mapped here.
		Payloads.FileOperation.Op wire = switch (op) {
			case CREATE -> Payloads.FileOperation.Op.CREATE;
			case RENAME -> Payloads.FileOperation.Op.RENAME;
			case DELETE -> Payloads.FileOperation.Op.DELETE;
		};
		// to is sent for every operation, not only RENAME.
		ClientNet.send(new Payloads.FileOperation(pos, wire, path, to));
	}

	@Override
	public void backupOnDisk(String path) {
		ClientNet.send(new Payloads.MirrorBackup(pos, path));
	}

	@Override
	public void editorOpen(boolean open) {
		// Carries only the open flag, with no position.
		ClientNet.send(new Payloads.EditorState(open));
	}
}
