/*
 * Shows a report sheet with a heading, a scrolling body and up to two rows of buttons, built from
 * a ReportModel and wired to a ReportActions. All layout and widget creation happens in
 * method_25426. It reads showingReference to decide whether the body shows the model's lines or
 * its reference source. The reference button flips that flag and calls rebuild, and the narration
 * is queued only on the first build. method_25393 hands any queued narration to narrate. Every
 * codex, retry, hint and proceed press closes the sheet first and then runs the action.
 */
package telretra.editor.report;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

import telretra.compat.canvas.TelretraScreen;
import telretra.compat.text.Texts;
import telretra.editor.gui.Label;
import telretra.editor.gui.PushButton;
import telretra.editor.gui.ScrollText;
import telretra.editor.model.Announcer;
import telretra.editor.screen.TelretraStyle;

/** The report sheet: a heading, a scrollable body of lines, and up to two rows of controls. */
public final class ReportScreen extends TelretraScreen {
    private static final int MARGIN = 8;
    private static final int BUTTON_WIDTH = 110;
    private static final int WIDE_WIDTH = 164;
    private static final int BUTTON_HEIGHT = 20;
    private static final int TEXT_Y = 22;
    private static final int SCROLLBAR = 6;

    private final ReportModel model;
    private final ReportActions actions;
    /**
     * Kept as a field so the choice survives a rebuild; when true the body shows the reference
     * source in place of the model's lines.
     */
    private boolean showingReference;

    /** The narration is queued once, the first time the sheet is built. */
    private final Announcer<class_2561> announcer = new Announcer<>();
    private boolean narrated;

    public ReportScreen(ReportModel model, ReportActions actions) {
        super(Texts.translatable("ui.telretra.report.title"));
        this.model = model;
        this.actions = actions;
    }

    @Override
    protected void method_25426() {
        // The flag stops a second narration when the sheet is built again, for example after
        // toggling the reference view.
        if (!narrated) {
            narrated = true;
            // Each key and argument list in the model's narration is resolved to a plain string
            // before it is wrapped in the narration text.
            announcer.say(Announcer.Priority.INFO, Texts.translatable("ui.telretra.report.narration",
                    model.narration((key, args) ->
                            Texts.translatable(key, args.toArray()).getString())));
        }
        class_2561 title = method_25440();
        // The title is capped at the inner width; on a 200 px screen that is 184 px, so a wider
        // title still starts at x 8 rather than off screen.
        int titleWidth = Math.min(field_22793.method_27525(title), this.field_22789 - MARGIN * 2);
        int labelX = (this.field_22789 - titleWidth) / 2;
        add(new Label(labelX, 8, titleWidth, 9, title, field_22793));

        // Rows are laid out from the bottom up. At a height of 240 the lower row sits at y 212 and
        // the upper row at 188, with a 4 px gap between them.
        int primaryY = this.field_22790 - MARGIN - BUTTON_HEIGHT;
        int navYTop = primaryY - BUTTON_HEIGHT - 4;
        Runnable codex = actions.codex();
        // The upper row exists only if it would hold at least one button, which is a codex action
        // or a non-empty reference.
        boolean hasNav = codex != null || !model.referenceSource().isEmpty();
        net.minecraft.class_5250 body = Texts.empty().method_10852(TelretraStyle.heading(
                Texts.translatable(model.headingKey(), model.headingArgs().toArray())));
        if (showingReference) {
            body.method_27693("\n").method_10852(Texts.literal(model.referenceSource()));
        } else {
            for (ReportModel.Line line : model.lines()) {
                body.method_27693("\n").method_10852(styled(line));
            }
        }
        // The body stops 4 px above the top button row; Math.max keeps its height at least 1 on
        // very short screens.
        int bodyBottom = hasNav ? navYTop : primaryY;
        add(new ScrollText(MARGIN, TEXT_Y, this.field_22789 - MARGIN * 2 - SCROLLBAR,
                Math.max(1, bodyBottom - 4 - TEXT_Y), body, field_22793));

        // Upper row buttons take half the inner width each; lower row buttons a third.
        int wide = Math.min(WIDE_WIDTH, (this.field_22789 - MARGIN * 2 - 4) / 2);
        int navWidth = Math.min(BUTTON_WIDTH, (this.field_22789 - MARGIN * 2 - 8) / 3);
        int navX = MARGIN;
        if (codex != null) {
            button("ui.telretra.report.codex", navX, navYTop, wide, () -> act(codex));
            // The reference button moves right of the codex button only when that button exists.
            navX += wide + 4;
        }
        if (!model.referenceSource().isEmpty()) {
            button(showingReference ? "ui.telretra.report.hide_reference" : "ui.telretra.report.show_reference",
                    navX, navYTop, wide, () -> {
                        // Unlike the other buttons this does not close the sheet; it flips the
                        // body view and rebuilds in place.
                        showingReference = !showingReference;
                        this.rebuild();
                    });
        }

        PushButton retry = button("ui.telretra.report.retry", MARGIN, primaryY, navWidth,
                () -> act(actions.retry()));
        PushButton hint = button("ui.telretra.report.hint", MARGIN + navWidth + 4, primaryY, navWidth,
                () -> act(actions.hint()));
        hint.setActive(model.hintAvailable());
        // Right-aligned, so it lines up with the right margin whatever the screen width.
        button("ui.telretra.report.proceed",
                this.field_22789 - MARGIN - navWidth, primaryY, navWidth,
                () -> act(actions.proceed()));

        this.setInitialFocus(retry);
    }

    @Override
    public void method_25393() {
        // Narrates whatever the announcer yields on this call, if anything.
        announcer.take().ifPresent(message -> narrate(message));
    }

    /** Builds one button and returns it, so the caller controls activity and focus. */
    private PushButton button(String key, int x, int y, int buttonWidth, Runnable press) {
        return add(PushButton.builder(Texts.translatable(key), press)
                .bounds(x, y, buttonWidth, BUTTON_HEIGHT)
                .build());
    }

    /** Closes the sheet before running the action. */
    private void act(Runnable action) {
        this.method_25419();
        action.run();
    }

    /** Colours a line by its emphasis; normal lines stay plain. */
    private static class_5250 styled(ReportModel.Line line) {
        class_5250 text = Texts.translatable(line.key(), line.args().toArray());
        return switch (line.emphasis()) {
            case NORMAL -> text;
            case EARNED -> text.method_27692(class_124.field_1060);
            case MISSED -> text.method_27692(class_124.field_1080);
        };
    }

}
