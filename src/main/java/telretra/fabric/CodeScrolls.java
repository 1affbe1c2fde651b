package telretra.fabric;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

import telretra.common.TelretraMod;
import telretra.common.content.BuiltinContent;
import telretra.common.i18n.ComponentMessages;
import telretra.common.persistence.Kept;
import telretra.common.persistence.Versioned;
import telretra.common.progression.TelretraAdvancements;
import telretra.common.quest.Quests;
import telretra.common.server.ScrollLoot;
import telretra.content.model.Quest;
import telretra.content.model.Snippet;
import telretra.content.pack.ContentPack;

/**
 * Code Scrolls: a loot item found in structure chests. Reading one teaches one snippet of the built-in pack that the
 * player does not know yet, adds it to the player's library and syncs that library to the client.
 */
public final class CodeScrolls {

    /** The lore line on the item. */
    public static final String TOOLTIP_KEY = "ui.telretra.snippet.tooltip";

    /** The message when a snippet has been learned. */
    public static final String LEARNED_KEY = "ui.telretra.snippet.learned";

    /** The message when the player already knows every snippet. */
    public static final String ALL_KNOWN_KEY = "ui.telretra.snippet.all_known";

    /** The message when the stored library could not be read. */
    public static final String UNREADABLE_KEY = "ui.telretra.snippet.data_unreadable";

    /** The registry key of the item. */
    public static final ResourceKey<Item> KEY = ResourceKey.create(Registries.ITEM,
            TelretraMod.id("code_scroll"));

    /** The item itself: stacks to 16, uncommon, with a grey lore line. */
    public static final Item ITEM = new Scroll(new Item.Properties().setId(KEY).stacksTo(16)
            .rarity(Rarity.UNCOMMON)
            .component(DataComponents.LORE, new ItemLore(List.of(Component.translatable(TOOLTIP_KEY)
            .withStyle(style -> style.withItalic(false).withColor(ChatFormatting.GRAY))))));

    /**
     * Holds only static members and registration, so it is never instantiated.
     */
    private CodeScrolls() {
    }

    /** Wire form of the learned ids: at most 1024 ids of at most 128 characters each. */
    private static final StreamCodec<ByteBuf, List<String>> IDS =
            ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.stringUtf8(128), 1024);

    /** The library, carried to the client that draws the tree. */
    public record LibrarySync(List<String> learned) implements CustomPacketPayload {
        /**
         * The channel id both sides must agree on; the client has to register the same id to read
         * this payload.
         */
        public static final Type<LibrarySync> TYPE = new Type<>(TelretraMod.id("library_sync"));
        /**
         * Reuses the bounded id list, so a sync is limited to 1024 ids of at most 128 characters
         * each.
         */
        public static final StreamCodec<ByteBuf, LibrarySync> CODEC =
                IDS.map(LibrarySync::new, LibrarySync::learned);

        public LibrarySync {
            // The payload holds an unmodifiable copy, so later changes to the caller's list do not
            // alter a packet already built.
            learned = List.copyOf(learned);
        }

        @Override
        public Type<LibrarySync> type() {
            return TYPE;
        }
    }

    /**
     * The ids of the learned snippets, kept with the player and carried across death. The value is versioned: the
     * list is the whole object, so an unreadable record is kept raw rather than replaced by an empty library.
     */
    public static final AttachmentType<Kept<List<String>>> LEARNED = AttachmentRegistry.create(
            TelretraMod.id("code_library"),
            builder -> builder.persistent(Kept.codec(Versioned.of(1, List.of(),
                    Codec.STRING.listOf().optionalFieldOf("learned", List.of())).codec(),
                    reason -> TelretraMod.LOGGER.warn("Code library written by a newer build, kept as is: {}", reason)))
                    .copyOnDeath()
                    .initializer(() -> Kept.of(List.of())));

    public static void register() {
        // The item must be in the registry before the loot pools below refer to it.
        Registry.register(BuiltInRegistries.ITEM, KEY, ITEM);

        // Registered as clientbound play only; the server never reads this payload.
        PayloadTypeRegistry.clientboundPlay().register(LibrarySync.TYPE, LibrarySync.CODEC);
        // Every join sends the stored library, so the client starts from the server's list and not
        // from anything it kept.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                sync(handler.getPlayer()));

        LootTableEvents.MODIFY.register((key, table, source, registries) -> {
            // Only built-in tables get the extra pool, not ones replaced by data packs.
            Float chance = ScrollLoot.chance(key.identifier().toString(), source.isBuiltin());
            if (chance != null) {
                // One extra pool with one roll, gated by the chance. At 0.4 a chest holds a scroll
                // in about 4 of 10 fills, and at 1 in every fill. This is added on top of the
                // table's own pools.
                table.withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1f))
                        .when(LootItemRandomChanceCondition.randomChance(chance))
                        .add(LootItem.lootTableItem(ITEM)));
            }
        });
    }

    /** The ids of the snippets this player has learned; empty if the library is missing or unreadable. */
    public static List<String> learned(ServerPlayer player) {
        Kept<List<String>> kept = player.getAttached(LEARNED);
        // A Raw record has no readable value, so it reads as empty here. Callers that write must
        // first check for Raw, as learn does.
        return kept == null ? List.of() : kept.value().orElse(List.of());
    }

    private static void sync(ServerPlayer player) {
        // Sends whatever learned returns. For an unreadable record the client is told the library
        // is empty, while the stored record is left alone.
        ServerPlayNetworking.send(player, new LibrarySync(learned(player)));
    }

    /** The reading itself: a random snippet the player does not know yet is taught, and the scroll is spent. */
    private static InteractionResult learn(ServerPlayer player, Level level, ItemStack stack) {
        // This check has to come before any write. Otherwise the empty list read for a Raw record
        // would grow by one id and replace the whole kept record.
        if (player.getAttached(LEARNED) instanceof Kept.Raw) {
            // Written by a newer build: held as is, never written over with less.
            player.sendSystemMessage(Component.translatable(UNREADABLE_KEY));
            return InteractionResult.FAIL;
        }
        Optional<ContentPack> pack = BuiltinContent.pack();
        if (pack.isEmpty()) {
            // Nothing to teach from: the scroll is kept.
            TelretraMod.LOGGER.warn("No built-in pack: a Code Scroll teaches nothing");
            // FAIL leaves the stack untouched, so the scroll survives until a pack is present.
            return InteractionResult.FAIL;
        }
        List<String> known = learned(player);
        // The known ids go in as a set, so a duplicate in the stored list cannot change the pick.
        // The player's own random source drives the choice.
        Optional<Snippet> taught = Snippet.pick(pack.get().snippets().values(), Set.copyOf(known),
                player.getRandom()::nextInt);
        if (taught.isEmpty()) {
            // Nothing new: the object is not spent on an empty promise.
            player.sendSystemMessage(Component.translatable(ALL_KNOWN_KEY));
            // The quest event fires even when nothing is taught, so a quest waiting on learning
            // can still move for a player who knows everything.
            Quests.event(player, Quest.Event.LEARN_CODE);
            // FAIL here keeps the scroll, like the other early returns. The stack is consumed only
            // on the success path.
            return InteractionResult.FAIL;
        }
        Snippet snippet = taught.get();
        List<String> next = new ArrayList<>(known);
        next.add(snippet.id().toString());
        // Natural string order keeps the stored list independent of the order in which snippets
        // were learned.
        next.sort(null);
        // Stored as an immutable copy wrapped in a fresh Kept, replacing the old value as a whole.
        player.setAttached(LEARNED, Kept.of(List.copyOf(next)));
        // Sync comes after the write, so the client receives the list that includes the new id.
        sync(player);
        // Advancements see the full sorted list, not just the new snippet.
        TelretraAdvancements.library(player, next);

        // One scroll is spent only after the library is saved. An earlier return never costs the
        // player an item.
        stack.consume(1, player);
        player.sendSystemMessage(Component.translatable(LEARNED_KEY,
                ComponentMessages.forPlayer(player).literal(snippet.title(), Map.of())));
        // A null player argument makes the sound heard by everyone near, including the reader.
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.5f);
        Quests.event(player, Quest.Event.LEARN_CODE);
        return InteractionResult.SUCCESS;
    }

    /** The item itself: reading it spends it and widens the library. */
    private static final class Scroll extends Item {
        Scroll(Item.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // Only the server decides and spends. The client answers SUCCESS without changing
            // anything, and the server's result governs the outcome.
            return player instanceof ServerPlayer server
                    ? CodeScrolls.learn(server, level, player.getItemInHand(hand))
                    : InteractionResult.SUCCESS;
        }
    }
}
