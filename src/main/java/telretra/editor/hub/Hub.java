package telretra.editor.hub;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import telretra.compat.canvas.KeyInput;

/**
 * What the hub screens share: the shown tabs, how one of them is opened, the key that closes
 * the hub, and the mapping from a key to the tab it opens.
 */
public record Hub(List<HubTab> tabs, Consumer<HubTab> open, Predicate<KeyInput> openKey,
        Function<KeyInput, Optional<HubTab>> tabKey) {

    public Hub {
        // The tab list is copied unmodifiable, so a later change to the caller's list never alters
        // the bar or the index lookups.
        tabs = List.copyOf(tabs);
    }

}
