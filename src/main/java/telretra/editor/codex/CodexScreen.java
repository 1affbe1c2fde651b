package telretra.editor.codex;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Function;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_5244;
import net.minecraft.class_5250;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.TelretraScreen;
import telretra.compat.mc.Mc;
import telretra.compat.text.Texts;
import telretra.content.ContentId;
import telretra.editor.gui.Label;
import telretra.editor.gui.LinearBox;
import telretra.editor.gui.PushButton;
import telretra.editor.gui.ScrollPanel;
import telretra.editor.gui.WrappedText;
import telretra.editor.model.Highlighter;
import telretra.editor.screen.TelretraStyle;
import telretra.editor.screen.Theme;

/// One codex page: the markdown body with concept links that open the next page, and
/// a try button that runs the page's example and shows its output.
public final class CodexScreen extends TelretraScreen {
	private static final int MARGIN = 8;

	private static final int BUTTON_WIDTH = 90;

	private static final int BUTTON_HEIGHT = 20;

	private static final int SWITCH_WIDTH = 140;

	private static final int SMALL_BUTTON_HEIGHT = 14;

	private static final int BODY_Y = 22;

	private static final int GAP = 4;

	/// Reserved on the scroll panel's right for the scrollbar, so text wraps clear of it.
	static final int SCROLLBAR = 10;

	private static final int OUTPUT_ROWS = 6;

	private final CodexModel model;

	private final Runnable back;

	private final Function<ContentId, Optional<CodexModel>> follow;

	private final Executor worker;

	@Nullable private CodexTry run;

	private CodexTry.@Nullable State shown;

	@Nullable private ScrollPanel bodyPanel;

	/// Creates the screen for one page, where back returns to whatever opened it (the
	/// follow resolver is what the concept links navigate through).
	public CodexScreen(CodexModel model, Runnable back, Function<ContentId, Optional<CodexModel>> follow, Executor worker) {
		super(Texts.literal(model.title()));
		this.model = model;
		this.back = back;
		this.follow = follow;
		this.worker = worker;
	}

	@Override
	protected void method_25426() {
		class_2561 title = this.method_25440();
		int titleWidth = Math.min(this.field_22793.method_27525(title), this.field_22789 - MARGIN * 2);
		int titleX = (this.field_22789 - titleWidth) / 2;
		this.add(new Label(titleX, MARGIN, titleWidth, this.field_22793.field_2000, title, this.field_22793));
		int bottom = this.field_22790 - MARGIN - BUTTON_HEIGHT;
		PushButton back = this.add(PushButton.builder(Texts.translatable("ui.telretra.codex.back"), this::closeScreen)
				.bounds(MARGIN, bottom, BUTTON_WIDTH, BUTTON_HEIGHT)
				.build());
		if (this.model.hasExample()) {
			PushButton tryButton = this.add(PushButton.builder(Texts.translatable("ui.telretra.codex.try"), this::startRun)
					.bounds(MARGIN + BUTTON_WIDTH + GAP, bottom, BUTTON_WIDTH, BUTTON_HEIGHT)
					.build());
			// Rebuilds during a run keep the try button disabled, so a second run cannot start
			// until the first leaves Running.
			tryButton.setActive(this.run == null || !(this.run.state() instanceof CodexTry.Running));
		}
		if (CodeSamples.offered() && this.hasCode()) {
			// The toggle takes the slot after try when there is one, else the one after back; slot
			// 2 puts it at 8 + 2 * 94 = 196.
			int slot = this.model.hasExample() ? 2 : 1;
			this.add(CodeSamples.button(MARGIN + slot * (BUTTON_WIDTH + GAP), bottom, SWITCH_WIDTH, BUTTON_HEIGHT, this::rebuild));
		}
		ScrollPanel before = this.bodyPanel;
		// Read before the new panel replaces the field, so the rebuild below can restore it.
		double scroll = before == null ? 0 : before.scroll();
		this.setInitialFocus(back);
		int limit = bottom - GAP;
		CodexTry current = this.run;
		if (current != null) {
			WrappedText box = new WrappedText(
					MARGIN,
					0,
					this.output(current.state()),
					this.field_22793
			).setMaxWidth(this.field_22789 - MARGIN * 2).setMaxRows(OUTPUT_ROWS);
			// The output box grows upward from the buttons, and the body panel is shortened to end
			// GAP above it.
			box.setPosition(MARGIN, limit - box.height());
			this.add(box);
			limit = box.y() - GAP;
		}
		int maxWidth = this.field_22789 - MARGIN * 2 - SCROLLBAR;
		LinearBox content = LinearBox.vertical().spacing(GAP);
		for (CodexMarkdown.Block block : this.blocks()) {
			this.add(block, content, maxWidth);
		}
		if (!this.model.related().isEmpty()) {
			content.add(new WrappedText(
					0,
					0,
					Texts.literal(String.join(", ", this.model.related())).method_27692(class_124.field_1080),
					this.field_22793
			).setMaxWidth(maxWidth));
		}
		// At least 1 so tall output on a short window never yields a non-positive height.
		ScrollPanel body = new ScrollPanel(content, Math.max(
				1,
				limit - BODY_Y
		));
		body.setMinWidth(maxWidth);
		body.arrange(MARGIN, BODY_Y);
		this.bodyPanel = this.add(body);
		// Rebuilding on a status change (or for the blocks/text toggle) must not fling the
		// reader back to the top.
		body.setScroll(scroll);
	}

	/// Whether the page has a code block at all — the toggle only means something then.
	private boolean hasCode() {
		return this.model.body().stream().anyMatch(CodexMarkdown.Code.class::isInstance);
	}

	/// Rebuilds the screen when a started run reports a new state, since its worker thread
	/// cannot.
	public void method_25393() {
		CodexTry current = this.run;
		// Compared by equals against the last state shown, so each change rebuilds once; shown is
		// null after a new start, so its first state always rebuilds.
		if (current != null && !current.state().equals(this.shown)) {
			this.shown = current.state();
			this.rebuild();
		}
	}

	@Override
	public void method_25419() {
		this.back.run();
	}

	private void startRun() {
		this.run = CodexTry.start(this.model, this.worker);
		// Cleared so the next tick shows the new run's state even if it equals the old run's.
		this.shown = null;
	}

	/// The page's display blocks: the parsed body, else the plain sections, else an
	/// empty-page notice.
	private List<CodexMarkdown.Block> blocks() {
		if (!this.model.body().isEmpty()) {
			return this.model.body();
		}
		if (this.model.sections().isEmpty()) {
			return List.of(new CodexMarkdown.Paragraph(List.of(new CodexMarkdown.Span(
					Texts.translatable("ui.telretra.codex.empty").getString(),
					null
			))));
		}
		return this.model.sections().stream()
				.map(line -> (CodexMarkdown.Block) new CodexMarkdown.Paragraph(List.of(new CodexMarkdown.Span(line, null))))
				.toList();
	}

	private void add(CodexMarkdown.Block block, LinearBox content, int maxWidth) {
		if (block instanceof CodexMarkdown.Heading heading) {
			// Level-1 headings are skipped since the page title is already drawn above the body.
			if (heading.level() != 1) {
				content.add(new Label(
								0,
								0,
								Texts.literal(heading.text()).method_27692(class_124.field_1067),
								this.field_22793
						).setMaxWidth(maxWidth),
						0,
						GAP
				);
			}
		} else if (block instanceof CodexMarkdown.Paragraph paragraph) {
			content.add(new WrappedText(0, 0, styled(paragraph.spans()), this.field_22793).setMaxWidth(maxWidth));
			this.links(paragraph.spans(), content);
		} else if (block instanceof CodexMarkdown.Code code && CodeSamples.showsBlocks()) {
			content.add(
					CodeSamples.blocks(code.text(), code.prelude(), this.field_22793, maxWidth - GAP, Mc.language(this.field_22787)),
					GAP,
					0
			);
		} else if (block instanceof CodexMarkdown.Code code) {
			content.add(
					new CodeBlock(highlighted(code.text()), this.field_22793, maxWidth - GAP).setMaxWidth(maxWidth - GAP),
					GAP,
					0
			);
		} else if (block instanceof CodexMarkdown.Bullet bullet) {
			content.add(new WrappedText(
					0,
					0,
					Texts.literal("- ").method_10852(styled(bullet.spans())),
					this.field_22793
			).setMaxWidth(maxWidth - GAP), GAP, 0);
			this.links(bullet.spans(), content);
		} else {
			// Reached only for a block type this screen does not lay out.
			throw new IllegalStateException(block.getClass().getName());
		}
	}

	/// Adds a row of link buttons for a paragraph's concept links (no row when there are
	/// none).
	private void links(List<CodexMarkdown.Span> spans, LinearBox content) {
		LinearBox row = LinearBox.horizontal().spacing(GAP);
		boolean any = false;
		for (CodexMarkdown.Span span : spans) {
			ContentId link = span.link();
			if (link == null) {
				continue;
			}
			// Sized to the text plus 8 pixels of padding, capped at the body width so a long name
			// cannot overflow.
			int buttonWidth = Math.min(this.field_22793.method_1727(span.text()) + 8, this.field_22789 - MARGIN * 2 - SCROLLBAR);
			row.add(PushButton.builder(Texts.literal(span.text()), () -> this.open(link))
					.bounds(0, 0, buttonWidth, SMALL_BUTTON_HEIGHT)
					.build());
			any = true;
		}
		if (any) {
			content.add(row, GAP, 0);
		}
	}

	private void open(ContentId id) {
		this.follow.apply(id).ifPresent(page -> Mc.setScreen(
				this.field_22787,
				new CodexScreen(page, this::reopen, this.follow, this.worker)
		));
	}

	private void reopen() {
		Mc.setScreen(this.field_22787, this);
	}

	/// The try output, coloured by what happened and worded with the page's expectation
	/// on a mismatch.
	private class_2561 output(CodexTry.State state) {
		if (state instanceof CodexTry.Running) {
			return Texts.translatable("ui.telretra.codex.try.running").method_27692(class_124.field_1080);
		}
		if (state instanceof CodexTry.Done done) {
			if (done.ok()) {
				return Texts.literal(done.output()).method_27692(class_124.field_1060);
			}
			// A mismatch with no expected output still shows the expected line with an empty
			// value.
			String expected = this.model.expectedOutput();
			return Texts.literal(done.output())
					.method_27692(class_124.field_1061)
					.method_10852(class_5244.field_33849)
					.method_10852(Texts.translatable("ui.telretra.codex.try.expected", expected == null ? "" : expected)
							.method_27692(class_124.field_1080));
		}
		// Any state that is neither Running nor Done is taken to be Failed.
		CodexTry.Failed failed = (CodexTry.Failed) state;
		return Texts.translatable(CodexModel.failedKey(failed.kind())).method_27692(class_124.field_1061);
	}

	/// A code block's plain text coloured per [Highlighter]'s spans in the dark theme's
	/// colours.
	private static class_5250 highlighted(String code) {
		class_5250 text = Texts.empty();
		int at = 0;
		for (Highlighter.StyledSpan span : Highlighter.highlight(code)) {
			// Text between spans is added unstyled; this assumes spans come in order without
			// overlap, or substring throws.
			text.method_27693(code.substring(at, span.start()));
			text.method_10852(Texts.literal(code.substring(span.start(), span.end()))
					.method_27694(style -> style.method_36139(Theme.DARK.color(span.style()))));
			at = span.end();
		}
		return text.method_27693(code.substring(at));
	}

	/// A code block: the generic panel around the highlighted text.
	private static final class CodeBlock extends WrappedText {
		private final int panelWidth;

		CodeBlock(class_2561 text, class_327 font, int panelWidth) {
			super(0, 0, text, font);
			this.panelWidth = panelWidth;
		}

		@Override
		protected void renderWidget(Canvas canvas, int mouseX, int mouseY, float partialTick) {
			// The panel uses the given width, not the text's, so every code block's frame spans
			// the same width.
			TelretraStyle.panel(
					canvas,
					this.x() - 2,
					this.y() - 2,
					this.panelWidth + 4,
					this.height() + 4
			);
			super.renderWidget(canvas, mouseX, mouseY, partialTick);
		}
	}

	/// An inline-styled component from spans: link text underlined, the rest plain.
	private static class_5250 styled(List<CodexMarkdown.Span> spans) {
		class_5250 text = Texts.empty();
		for (CodexMarkdown.Span span : spans) {
			// Links are underlined only; they are followed through the button row that links()
			// adds.
			text.method_10852(span.link() == null
					? Texts.literal(span.text())
					: Texts.literal(span.text()).method_27692(class_124.field_1073));
		}
		return text;
	}
}
