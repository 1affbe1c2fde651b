/*
 * Provides the shared frame for the hub's tabbed screens. A subclass calls addTabBar during setup,
 * which builds a bar in hub.tabs() order, highlights the screen's own tab and records it in last.
 * A different tab picked through the bar or hub.tabKey() is handed to hub.open(), and
 * hub.openKey() is checked before either. The bounds set by bodyPanel are painted before the
 * superclass contents.
 */
package telretra.editor.hub;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2561;

import org.jspecify.annotations.Nullable;

import telretra.compat.canvas.Bounds;
import telretra.compat.canvas.Canvas;
import telretra.compat.canvas.KeyInput;
import telretra.compat.canvas.TelretraScreen;
import telretra.compat.mc.Mc;
import telretra.compat.text.Texts;
import telretra.editor.gui.TabBar;
import telretra.editor.screen.TelretraStyle;

/**
 * Shared frame of the Telretra hub screens.
 */
public abstract class HubScreen extends TelretraScreen {

	/**
	 * Static, so the remembered tab is shared by all hub screens and outlives each instance.
	 */
	private static @Nullable HubTab last;

	private final HubTab tab;
	private final Hub hub;
	private @Nullable TabBar bar;
	private @Nullable Bounds body;

	protected HubScreen(class_2561 title, HubTab tab, Hub hub) {
		super(title);
		this.tab = tab;
		this.hub = hub;
	}

	/** Adds the hub's tab bar, selects this screen's tab and remembers it. */
	protected final void addTabBar() {
		// Cleared so a repeated setup paints no panel until bodyPanel is called again.
		this.body = null;

		List<class_2561> titles = new ArrayList<>();
		for (HubTab shown : this.hub.tabs()) {
			titles.add(Texts.translatable(shown.titleKey()));
		}

		// Titles follow hub.tabs() order, so the index the bar reports in onSelected maps straight
		// back to a tab.
		TabBar added = add(new TabBar(titles, this.field_22789, this::onSelected));
		this.bar = added;
		selectOwn(added);
		added.arrange(this.field_22789);
		remember(this.tab);
	}

	/** The hub this screen belongs to. */
	protected final Hub hub() {
		return this.hub;
	}

	/** Draws a panel behind the contents filling the given area. */
	protected final void bodyPanel(int x, int y, int w, int h) {
		this.body = new Bounds(x, y, w, h);
	}

	@Override
	protected void draw(Canvas canvas, int mouseX, int mouseY, float partialTick) {
		Bounds panel = this.body;
		if (panel != null) {
			TelretraStyle.panel(canvas, panel.x(), panel.y(), panel.width(), panel.height());
		}
		super.draw(canvas, mouseX, mouseY, partialTick);
	}

	private static void remember(HubTab shown) {
		HubScreen.last = shown;
	}

	private void selectOwn(TabBar tabs) {
		int own = this.hub.tabs().indexOf(this.tab);
		// indexOf gives -1 for a tab missing from the hub's list, and then nothing is highlighted.
		if (own >= 0) {
			tabs.select(own, false);
		}
	}

	private void onSelected(int selected) {
		TabBar tabs = this.bar;
		if (tabs == null) {
			return;
		}

		HubTab chosen = this.hub.tabs().get(selected);
		if (chosen == this.tab) {
			return;
		}

		this.hub.open().accept(chosen);
		// If this screen is still the one Mc.screen reports after open() ran, the highlight is
		// moved back to this screen's tab.
		if (Objects.equals(Mc.screen(this.field_22787), this)) {
			selectOwn(tabs);
		}
	}

	@Override
	protected boolean keyPressed(KeyInput input) {
		if (this.hub.openKey().test(input)) {
			super.method_25419();
			return true;
		}

		Optional<HubTab> other = this.hub.tabKey()
				.apply(input)
				.filter(this.hub.tabs()::contains);
		// A key bound to this screen's own tab is consumed without reopening it.
		if (other.isPresent()) {
			if (other.get() != this.tab) {
				this.hub.open().accept(other.get());
			}
			return true;
		}

		TabBar tabs = this.bar;
		return tabs != null && tabs.keyPressed(input);
	}

	/** The tab the hub last showed, or {@code null} when forgotten. */
	public static @Nullable HubTab last() {
		return HubScreen.last;
	}

	/** Forgets the remembered tab and the quest view. */
	public static void forget() {
		HubScreen.last = null;
		QuestsScreen.forgetView();
	}

}
