package telretra.editor.report;

import org.jspecify.annotations.Nullable;

/**
 * The outcomes of a run's end: retry returns to the editor, hint asks for a hint, proceed goes on.
 *
 * <p>The optional codex entry opens the codex; the report shows its button only when it is present.
 */
public record ReportActions(Runnable retry, Runnable hint, Runnable proceed, @Nullable Runnable codex) {

	/** Outcomes without a codex. */
	public ReportActions(final Runnable retry, final Runnable hint, final Runnable proceed) {
		// Codex is null, so the report shows no codex button.
		this(retry, hint, proceed, null);
	}
}
