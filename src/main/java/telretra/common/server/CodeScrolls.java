package telretra.common.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1937;
import net.minecraft.class_219;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_44;
import net.minecraft.class_55;
import net.minecraft.class_77;

import telretra.common.TelretraMod;
import telretra.common.content.BuiltinContent;
import telretra.common.i18n.ComponentMessages;
import telretra.common.net.ServerNet;
import telretra.common.persistence.PlayerSlots;
import telretra.common.progression.TelretraAdvancements;
import telretra.common.quest.Quests;
import telretra.compat.base.TelretraItem;
import telretra.compat.registry.ItemSettings;
import telretra.compat.registry.Registrar;
import telretra.compat.text.Texts;
import telretra.compat.world.Compat;
import telretra.content.model.Quest;
import telretra.content.model.Snippet;
import telretra.content.pack.ContentPack;

/**
 * Code Scrolls: each use teaches one random snippet from the built-in pack.
 *
 * <p>A scroll never teaches a snippet the player already knows, and the learned
 * set lives in the per-player {@link PlayerSlots#CODE_LIBRARY} slot. Scrolls
 * come from loot through {@link ScrollLoot}. A player who knows every built-in
 * snippet learns nothing and is told so. Learning sends the snippet's title as
 * a {@link ComponentMessages chat line} to the learner.
 */
public final class CodeScrolls {

    /** The item tooltip, grey and not italic. */
    public static final String TOOLTIP_KEY = "ui.telretra.snippet.tooltip";
    /** Chat after learning a snippet. */
    public static final String LEARNED_KEY = "ui.telretra.snippet.learned";
    /** Chat when the player already knows every snippet. */
    public static final String ALL_KNOWN_KEY = "ui.telretra.snippet.all_known";

    /** The scroll item: uncommon, sixteen to a stack. */
    public static final class_1792 ITEM =
        Registrar.item("code_scroll", p -> new Scroll(p.method_7894(class_1814.field_8907)), ItemSettings.stacking(16));

    /** Chat when the learned library cannot be read, so nothing is taught. */
    public static final String UNREADABLE_KEY = "ui.telretra.snippet.data_unreadable";

    private CodeScrolls() {}

    /**
     * Adds a one-roll pool holding the scroll, when {@link ScrollLoot} gives
     * this loot table a chance at all.
     */
    public static void addLoot(
        final String id,
        final boolean builtin,
        final Consumer<class_55.class_56> pool
    ) {
        // A null chance means this table gets no scroll pool at all; otherwise the pool rolls
        // exactly once and the chance condition decides whether that roll yields a scroll.
        final Float chance = ScrollLoot.chance(id, builtin);
        if (chance != null) {
            pool.accept(class_55.method_347()
                .method_352(class_44.method_32448(1.0f))
                .method_356(class_219.method_932(chance))
                .method_351(class_77.method_411(ITEM)));
        }
    }

    /** The player's learned snippet ids, in stored (sorted) order. */
    public static List<String> learned(final class_3222 player) {
        return PlayerSlots.CODE_LIBRARY.get(player);
    }

    /** Pushes the learned set to the player's client. */
    static void sync(final class_3222 player) {
        ServerNet.sendLibrarySync(player, learned(player));
    }

    /** Teaches one unknown snippet, consuming the scroll unless the player is in creative. */
    private static class_1269 learn(final class_3222 player, final class_1937 level, final class_1799 stack) {
        // A library that cannot be read is not overwritten: the check comes first so a failed read
        // never turns into a stored list holding only the new snippet.
        if (PlayerSlots.CODE_LIBRARY.readOnly(player)) {
            Compat.tell(player, Texts.translatable(UNREADABLE_KEY));
            return class_1269.field_5814;
        }
        // Without the built-in pack there is nothing to pick from, so the scroll is kept and only
        // the server log records it.
        final Optional<ContentPack> pack = BuiltinContent.pack();
        if (pack.isEmpty()) {
            TelretraMod.LOGGER.warn("No built-in pack: a Code Scroll teaches nothing");
            return class_1269.field_5814;
        }
        final List<String> known = learned(player);
        // The known ids go in as a set so the pick can skip every snippet already learned; an
        // empty result means all of them are known.
        final Optional<Snippet> taught = Snippet.pick(
            pack.get().snippets().values(),
            Set.copyOf(known),
            player.method_6051()::method_43048
        );
        if (taught.isEmpty()) {
            Compat.tell(player, Texts.translatable(ALL_KNOWN_KEY));
            // The quest event still fires when nothing is left to learn, so a player who already
            // knows everything can finish a learn-code step; the scroll is not used up.
            Quests.event(player, Quest.Event.LEARN_CODE);
            return class_1269.field_5814;
        }
        final Snippet snippet = taught.get();
        // The stored list stays sorted and immutable: the new id is appended to a copy, sorted in
        // natural order and copied again before it is saved.
        final List<String> next = new ArrayList<>(known);
        next.add(snippet.id().toString());
        next.sort(null);
        PlayerSlots.CODE_LIBRARY.set(player, List.copyOf(next));
        // The client is synced and advancements are checked against the new list before the scroll
        // is spent, so both see the snippet just added.
        sync(player);
        TelretraAdvancements.library(player, next);
        // Creative players keep the scroll; in every other mode one item leaves the stack.
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }
        Compat.tell(
            player,
            Texts.translatable(LEARNED_KEY,
                ComponentMessages.forPlayer(player).literal(snippet.title(), Map.of()))
        );
        level.method_8396(
            null,
            player.method_24515(),
            class_3417.field_14709,
            class_3419.field_15248,
            0.5f,
            1.5f
        );
        Quests.event(player, Quest.Event.LEARN_CODE);
        return class_1269.field_5812;
    }

    /** The scroll: using it on the server teaches a snippet. */
    private static final class Scroll extends TelretraItem {

        Scroll(final class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public class_1269 useInHand(
            final class_1937 level,
            final class_1657 user,
            final class_1268 hand
        ) {
            // Only the server player learns. The client side reports success without doing
            // anything, so both sides agree that the use went through.
            return user instanceof class_3222 serverPlayer
                ? CodeScrolls.learn(serverPlayer, level, user.method_5998(hand))
                : class_1269.field_5812;
        }

        @Override
        public void tooltip(
            final class_1799 stack,
            final Consumer<class_2561> lines
        ) {
            // Italic is turned off explicitly, because item tooltip lines would otherwise inherit
            // an italic style.
            lines.accept(Texts.translatable(TOOLTIP_KEY)
                .method_27694(style -> style.method_10978(false).method_10977(class_124.field_1080)));
        }
    }
}
