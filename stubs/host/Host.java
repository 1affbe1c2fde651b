// Example host: does for the mod what Fabric Loader and a single-player Minecraft game do, driven by text lines.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.advancement.CriterionRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_181;
import net.minecraft.class_184;
import net.minecraft.class_195;
import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4558;
import net.minecraft.class_47;
import net.minecraft.class_5218;
import net.minecraft.class_5257;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_6860;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_5614;
import net.minecraft.class_5617;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Reads lines: {@code /command} runs a chat command as the player; other lines are verbs for what the
 * player does ({@code help} lists them). Everything the player is sent is printed as it arrives.
 *
 * <p>Start: {@code mvn -B -q compile exec:java} (game folder {@code run}, or {@code -Dexec.args=DIR}).
 */
public final class Host {
    private static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
    private static final PacketSender SENDER = new PacketSender() { };
    private static @Nullable class_310 client;

    private final Path gameDir;
    private final PrintStream out;
    private @Nullable MinecraftServer server;
    private @Nullable class_3222 player;
    private CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private int chatSeen;
    private @Nullable class_437 shown;
    /** The player's advancements by id: their title and the criteria whose trigger is registered. */
    private final Map<String, Map.Entry<String, List<Criterion>>> advancements = new LinkedHashMap<>();

    private record Criterion(class_4558<?> trigger, class_184 conditions) {
    }

    public Host(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && host.run(line.strip()); ) {
            // each line is run and its output printed
        }
        host.stop();
    }

    /** Loads the mod (once per process, as the loader does), then starts the server and joins the player. */
    public void start() throws IOException {
        if (client == null) {
            // The game client exists before the entrypoints run, as in the game.
            client = new class_310(this.gameDir.toFile());
            this.load();
        }
        this.startServer();
    }

    /** What Fabric Loader does: reads fabric.mod.json, sets up the loader, creates and calls the entrypoints. */
    private void load() throws IOException {
        Path root;
        try {
            root = Path.of(Host.class.getResource("/fabric.mod.json").toURI()).getParent();
        } catch (URISyntaxException | NullPointerException e) {
            throw new IOException("fabric.mod.json is not on the class path", e);
        }
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(root.resolve("fabric.mod.json"))) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String id = json.get("id").getAsString();
        Map<String, String> contact = new LinkedHashMap<>();
        if (json.get("contact") instanceof JsonObject entries) {
            entries.entrySet().forEach(e -> contact.put(e.getKey(), e.getValue().getAsString()));
        }
        // Only one mod is loaded: the one described by the fabric.mod.json on the class path, with
        // its id and contact entries as its metadata. Fabric Loader scans the mods folder, reads
        // the full metadata and checks dependencies before it launches.
        FabricLoader.launch(this.gameDir, Map.of(id, new ModContainer(new ModMetadata(id, contact), root)));
        Files.createDirectories(FabricLoader.getInstance().getConfigDir());
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        for (Object main : entrypoints(entrypoints, "main")) {
            ((ModInitializer) main).onInitialize();
        }
        for (Object client : entrypoints(entrypoints, "client")) {
            ((ClientModInitializer) client).onInitializeClient();
        }
        // The game then loads its resources (languages of the built-in packs too) and models, and makes its renderers;
        // the host draws no world with them.
        client().language(client().field_1690.field_1883);
        class_5617.class_5618 models = new class_5617.class_5618(ModelLayerRegistry.layers());
        EntityRenderers.providers().values().forEach(provider -> provider.create(models));
        BlockEntityRenderers.providers().values().forEach(provider -> provider.create(new class_5614.class_5615()));
    }

    private static List<Object> entrypoints(JsonObject entrypoints, String kind) {
        List<Object> made = new ArrayList<>();
        if (entrypoints != null && entrypoints.get(kind) != null) {
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                try {
                    // Each entrypoint must be a class name, created through its no-argument
                    // constructor. Fabric Loader also accepts a Class::member reference to a
                    // static field or method, and entries written as objects with a language
                    // adapter, which getAsString cannot read here.
                    made.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name.getAsString(), e);
                }
            }
        }
        return made;
    }

    /** What the game does on opening the world: commands, start events, chunks (block entities) load, player joins. */
    private void startServer() throws IOException {
        MinecraftServer started = new MinecraftServer(this.gameDir.resolve("world"), PROFILE);
        ResourceLoader.packs().forEach(started.structureTemplates()::addPack);
        ResourceLoader.packs().forEach(started.method_3772()::addPack);
        this.server = started;
        this.commands = new CommandDispatcher<>();
        // This is the only built-in command, whereas the game registers all of its own commands.
        // It reports success and fires END_DATA_PACK_RELOAD alone, without START_DATA_PACK_RELOAD
        // and without reloading any data.
        this.commands.register(LiteralArgumentBuilder.<class_2168>literal("reload").executes(c -> {
            c.getSource().method_9207().method_43496(class_2561.method_43470("Reloading!"));
            ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(started, new class_6860(), true);
            return 1;
        }));
        CommandRegistrationCallback.EVENT.invoker().register(this.commands, new class_7157(), class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(started);
        // SERVER_STARTED fires here before loadWorlds, whereas in the game the levels are already
        // loaded when it fires.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(started);
        started.loadWorlds();
        this.join();
    }

    /** The player joins the running server: placed in its world, then the server and client join events. */
    private void join() throws IOException {
        MinecraftServer joining = this.server();
        class_3222 joined = new net.minecraft.server.level.ServerPlayer(joining, joining.method_30002(), PROFILE);
        joining.method_3760().join(joined);
        this.trackAdvancements(joined);
        this.player = joined;
        this.chatSeen = 0;
        class_310 game = client();
        game.field_1687 = new class_638(class_1937.field_25179);
        game.field_1687.tracked = () -> this.player != null ? this.player.method_37908() : null;
        game.field_1724 = new class_746(game.field_1687, PROFILE);
        Loopback.connect(joined, game);
        joined.sendRecipeBook();
        // Only the JOIN events fire here; the game fires the INIT connection events before them.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(joined.field_13987, SENDER, joining);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(game.field_1724.field_3944, SENDER, game);
        this.printChat();
    }

    /** The player leaves: the screen closes, the server and client disconnect events, the player is saved. */
    private void leave() {
        MinecraftServer left = this.server();
        class_3222 leaving = this.player();
        class_310 game = client();
        game.method_1507(null);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(leaving.field_13987, left);
        left.method_3760().leave(leaving);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(game.field_1724.field_3944, game);
        Loopback.disconnect();
        game.field_1724 = null;
        game.field_1687 = null;
        this.player = null;
    }

    /**
     * What the game's advancement tracker does when the player joins: reads the advancements of the built-in and
     * world data packs and has each criterion's trigger watch for it.
     */
    private void trackAdvancements(class_3222 joined) throws IOException {
        this.advancements.clear();
        List<Path> packs = new ArrayList<>(ResourceLoader.packs());
        Path datapacks = this.server().method_27050(class_5218.field_24186);
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> worldPacks = Files.list(datapacks)) {
                worldPacks.filter(Files::isDirectory).sorted().forEach(packs::add);
            }
        }
        for (Path data : packs.stream().map(pack -> pack.resolve("data")).filter(Files::isDirectory).toList()) {
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                    Path at = data.relativize(file);
                    if (at.getNameCount() > 2 && at.getName(1).toString().equals("advancement")) {
                        String path = at.subpath(2, at.getNameCount()).toString().replace('\\', '/');
                        this.advancement(at.getName(0) + ":" + path.substring(0, path.length() - 5), file, joined);
                    }
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void advancement(String id, Path file, class_3222 joined) throws IOException {
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(file)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<Criterion> criteria = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("criteria").entrySet()) {
            JsonObject criterion = entry.getValue().getAsJsonObject();
            // A criterion whose trigger is not in CriterionRegistry is dropped, and an advancement
            // left with no criteria is not listed. The game tracks criteria of every trigger.
            if (CriterionRegistry.get(criterion.get("trigger").getAsString()) instanceof class_4558<?> trigger) {
                JsonObject conditions = criterion.has("conditions") ? criterion.getAsJsonObject("conditions") : new JsonObject();
                class_184 watched = trigger.method_795(conditions, new class_5257());
                ((class_4558) trigger).track(joined, (class_195) watched);
                criteria.add(new Criterion(trigger, watched));
            }
        }
        // A title is shown only when it is given as a translate key. A title given as literal text
        // falls back to the advancement id, while the game shows that text.
        JsonObject title = json.has("display") ? json.getAsJsonObject("display").getAsJsonObject("title") : null;
        if (!criteria.isEmpty()) {
            this.advancements.put(id, Map.entry(title != null && title.has("translate")
                    ? class_2561.method_43469(title.get("translate").getAsString()).getString() : id, criteria));
        }
    }

    /** What the game does on closing the world: stopping, the player leaves, save, stopped. */
    public void stop() {
        MinecraftServer stopping = this.server();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(stopping);
        if (this.player != null) {
            this.leave();
        }
        stopping.save();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(stopping);
        this.server = null;
    }

    /** Runs one line; false on {@code quit}. */
    public boolean run(String line) {
        String[] words = line.isEmpty() ? new String[] {""} : line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                this.commands.execute(line.substring(1), new class_2168(this.server(), this.player()));
            } else {
                switch (words[0]) {
                    case "" -> { }
                    case "quit" -> {
                        return false;
                    }
                    case "tick" -> this.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                    case "disconnect" -> this.leave();
                    case "join" -> this.join();
                    case "lang" -> client().language(words[1]);
                    case "advancements" -> this.advancements.forEach((id, advancement) -> {
                        // An advancement counts as done when every tracked criterion is granted.
                        // Its requirements list is not read, although in the game that list can
                        // make an advancement done when any one criterion of a group is met.
                        if (advancement.getValue().stream().allMatch(c -> c.trigger().granted(this.player()).contains(c.conditions()))) {
                            this.out.println("[advancement] " + id + ": " + advancement.getKey());
                        }
                    });
                    case "restart" -> {
                        this.stop();
                        this.startServer();
                    }
                    case "give" -> this.give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                    case "use" -> this.use(words);
                    case "interact" -> this.entity(words[1]).method_5688(this.player(), class_1268.field_5808);
                    case "hit" -> {
                        // As the player's attack does: the entity may handle the hit itself, else it takes the damage.
                        class_1297 target = this.entity(words[1]);
                        if (!target.method_5698(this.player())) {
                            // The damage is a fixed 1.0, unlike the game, which works the amount
                            // out from the player's attack strength, weapon and enchantments.
                            target.method_5643(new class_1282(), 1.0F);
                        }
                    }
                    case "tp" -> this.teleport(words);
                    case "break" -> this.breakBlock(pos(words));
                    case "block" -> this.block(pos(words));
                    case "sneak" -> this.player().method_5660(words[1].equals("on"));
                    case "file" -> this.file(words[1], Path.of(words[2]), line);
                    case "type" -> line.substring(line.indexOf(' ') + 1).chars().forEach(c -> this.screen().method_25400((char) c, 0));
                    case "key" -> this.key(words[1]);
                    case "click" -> this.click(line.substring(line.indexOf(' ') + 1));
                    case "screen" -> this.draw(this.screen()).forEach(d -> this.out.println("[screen] " + d.text()));
                    case "toasts" -> this.toasts();
                    case "hud" -> this.hud();
                    case "creative" -> this.creative(words.length > 1 ? words[1] : "redstone_blocks");
                    case "loot" -> this.loot(words[1]);
                    default -> this.out.println("[host] verbs: /<command>, tick [n], give <item> [n], use [x y z [face]], "
                            + "interact <entity>, hit <entity>, tp [x y z [dimension]], advancements, lang <code>, break x y z, block x y z, sneak on|off, "
                            + "type <text>, key <chord>, click <label>, screen, hud, toasts, creative [tab], loot <table>, file write|cat <path> [text], disconnect, join, restart, quit");
                }
            }
        } catch (CommandSyntaxException e) {
            this.out.println("[chat] " + e.getMessage());
        } catch (RuntimeException | IOException e) {
            this.out.println("[host] " + line + ": " + e);
        }
        this.printChat();
        this.showMenu();
        this.printScreen();
        return true;
    }

    /** What the game's client does when the server opens or closes a chest menu: shows it in a container screen. */
    private void showMenu() {
        class_1703 menu = this.player == null ? null : this.player.field_7512;
        if (client().field_1755 instanceof ContainerScreen shown && shown.menu != menu) {
            client().method_1507(null);
        }
        // Only a chest menu gets a screen, and any other menu the server opens shows nothing. The
        // game opens each menu's own screen.
        if (menu instanceof class_1707 chest && !(client().field_1755 instanceof ContainerScreen)) {
            client().method_1507(new ContainerScreen(chest, this.player()));
        }
    }

    /** The game's container screen over a chest menu: its title, then each stack it holds; closing it closes the menu. */
    private static final class ContainerScreen extends class_437 {
        private final class_1707 menu;
        private final class_3222 viewer;

        ContainerScreen(class_1707 menu, class_3222 viewer) {
            super(viewer.menuTitle());
            this.menu = menu;
            this.viewer = viewer;
        }

        @Override
        public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
            this.field_22793.method_1729(matrices, this.method_25440().getString(), 8, 6, 0xFF404040);
            class_1263 items = this.menu.method_7629();
            for (int slot = 0; slot < items.method_5439(); slot++) {
                class_1799 stack = items.method_5438(slot);
                if (!stack.method_7960()) {
                    // Each stack is drawn as text, its name and count, where the game draws item
                    // icons. Slot 10, for example, lands at x 8 + 1 × 18 = 26 and y 18 + 1 × 18 =
                    // 36.
                    this.field_22793.method_1729(matrices, stack.method_7964().getString() + " ×" + stack.method_7947(),
                            8 + slot % 9 * 18, 18 + slot / 9 * 18, 0xFFFFFFFF);
                }
            }
        }

        @Override
        public void method_25432() {
            if (this.viewer.field_7512 == this.menu) {
                this.viewer.method_7346();
            }
        }
    }

    /** n game ticks: the server (its levels, then the level and server tick events), then the client. */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            MinecraftServer ticking = this.server();
            // Only the end-of-tick events fire. The start-of-tick events that Fabric API also
            // offers for the server, its levels and the client are never invoked here.
            ticking.tick(level -> ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick((ServerLevel) level));
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(ticking);
            class_310 game = client();
            if (game.field_1755 != null) {
                game.field_1755.method_25393();
            }
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(game);
        }
    }

    /** A key chord such as {@code ctrl+s}, {@code f5} or {@code escape}: to the open screen, else to the key mappings. */
    private void key(String chord) {
        int modifiers = 0;
        int key = GLFW.GLFW_KEY_UNKNOWN;
        for (String part : chord.toUpperCase(java.util.Locale.ROOT).split("\\+")) {
            switch (part) {
                case "CTRL" -> modifiers |= GLFW.GLFW_MOD_CONTROL;
                case "SHIFT" -> modifiers |= GLFW.GLFW_MOD_SHIFT;
                case "ALT" -> modifiers |= GLFW.GLFW_MOD_ALT;
                default -> key = keyCode(part);
            }
        }
        class_437 open = client().field_1755;
        if (open != null) {
            open.method_25404(key, 0, modifiers);
        } else {
            for (class_304 mapping : KeyMappingHelper.keys()) {
                if (mapping.method_1417(key, 0)) {
                    mapping.press();
                }
            }
        }
    }

    /** The GLFW code of a key name: a letter or digit, F1 to F25, or a named key. */
    private static int keyCode(String name) {
        if (name.matches("[A-Z0-9]")) {
            return name.charAt(0);
        }
        if (name.matches("F([1-9]|1[0-9]|2[0-5])")) {
            return GLFW.GLFW_KEY_F1 + Integer.parseInt(name.substring(1)) - 1;
        }
        return switch (name) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "DELETE" -> GLFW.GLFW_KEY_DELETE;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "HOME" -> GLFW.GLFW_KEY_HOME;
            case "END" -> GLFW.GLFW_KEY_END;
            case "PAGE_UP" -> GLFW.GLFW_KEY_PAGE_UP;
            case "PAGE_DOWN" -> GLFW.GLFW_KEY_PAGE_DOWN;
            default -> throw new IllegalArgumentException("no key " + name);
        };
    }

    /** Clicks the middle of the first drawn text of the open screen that is {@code label}, or else contains it. */
    private void click(String label) {
        class_437 open = this.screen();
        List<class_327.Drawn> drawn = this.draw(open);
        class_327.Drawn at = drawn.stream().filter(d -> d.text().strip().equals(label)).findFirst()
                .or(() -> drawn.stream().filter(d -> d.text().contains(label)).findFirst())
                .orElseThrow(() -> new IllegalArgumentException("no \"" + label + "\" on the screen"));
        double x = at.x() + client().field_1772.method_1727(at.text()) / 2.0;
        double y = at.y() + 4;
        open.method_25402(x, y, 0);
        open.method_25406(x, y, 0);
    }

    /** One frame of the screen: the texts it drew, in draw order. */
    private List<class_327.Drawn> draw(class_437 open) {
        List<class_327.Drawn> drawn = client().field_1772.drawn();
        drawn.clear();
        open.method_25394(new class_4587(), -1, -1, 0.0F);
        List<class_327.Drawn> frame = List.copyOf(drawn);
        drawn.clear();
        return frame;
    }

    /** One HUD frame: what the mods' HUD elements drew. */
    private void hud() {
        List<class_327.Drawn> drawn = client().field_1772.drawn();
        drawn.clear();
        HudElementRegistry.render(new GuiGraphicsExtractor(new class_4587()), new DeltaTracker() { });
        drawn.forEach(d -> this.out.println("[hud] " + d.text()));
        drawn.clear();
    }

    private void toasts() {
        List<class_327.Drawn> drawn = client().field_1772.drawn();
        drawn.clear();
        client().method_1566().draw(net.minecraft.class_156.method_658());
        drawn.forEach(d -> this.out.println("[toast] " + d.text()));
        drawn.clear();
    }

    private void give(String item, int count) {
        class_2960 id = new class_2960(item.contains(":") ? item : "minecraft:" + item);
        class_1799 stack = new class_1799(class_2378.field_11142.method_17966(id)
                .orElseThrow(() -> new IllegalArgumentException("no item " + id)), count);
        class_3222 holder = this.player();
        holder.method_31548().method_5447(holder.method_31548().field_7545, stack);
    }

    /**
     * Right-click: on a block (its use, then the held item on it), or in the air with the held item; first on the
     * client (its copy of the block and of the held stack), then on the server.
     */
    private void use(String[] words) {
        class_3222 user = this.player();
        class_746 local = client().field_1724;
        local.method_31548().method_5447(local.method_31548().field_7545, user.method_5998(class_1268.field_5808).method_7972());
        if (words.length < 4) {
            useItem(local);
            useItem(user);
            return;
        }
        class_2338 pos = pos(words);
        class_2350 face = words.length > 4 ? class_2350.valueOf(words[4].toUpperCase(java.util.Locale.ROOT)) : class_2350.UP;
        // The hit point is always the block's centre: block 1 2 3 gives 1.5 2.5 3.5. The face is
        // UP when none is given. In the game the hit point is where the crosshair meets the face.
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5),
                face, pos, false);
        class_2680 state = user.method_37908().method_8320(pos);
        useOn(local, state, pos, hit);
        useOn(user, state, pos, hit);
    }

    private static void useItem(class_1657 user) {
        user.method_5998(class_1268.field_5808).method_7909().method_7836(user.method_37908(), user, class_1268.field_5808);
    }

    private static void useOn(class_1657 user, class_2680 state, class_2338 pos, class_3965 hit) {
        if (!state.method_26204().method_9534(state, user.method_37908(), pos, user, class_1268.field_5808, hit).method_23665()) {
            user.method_5998(class_1268.field_5808).method_7909().method_7884(new class_1838(user, class_1268.field_5808, hit));
        }
    }

    /** Left-click until it breaks: the block's break hook, air in its place, its drops to the player (not in creative). */
    private void breakBlock(class_2338 pos) {
        class_3222 user = this.player();
        class_1937 world = user.method_37908();
        class_2680 state = world.method_8320(pos);
        class_2586 entity = world.method_8321(pos);
        state.method_26204().method_9576(world, pos, state, user);
        // The block goes at once, with none of the mining time a survival player needs in the
        // game. Its drops go straight to the player, where the game spills them into the world as
        // item entities.
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        if (!user.method_7337()) {
            state.method_26204().method_9560(state, new class_47.class_48().method_312(class_181.field_1228, entity))
                    .forEach(user.method_31548()::method_7398);
        }
    }

    /** Lists a creative tab as the creative inventory builds it (only what mods add: the stand-in's tabs start empty). */
    private void creative(String tab) {
        FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput();
        CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(tab)))
                .invoker().modifyOutput(output);
        output.items().forEach(item -> this.out.println("[creative] " + class_2378.field_11142.method_10221(item)));
    }

    /** Loads a game loot table, as a data pack load does, and prints the pools mods added to it. */
    private void loot(String table) {
        LootTable.Builder builder = new LootTable.Builder();
        // The builder starts with no pools and the lookup provider is empty, so only the pools
        // that mods add are printed. The game hands the event a builder holding the table's own
        // pools as loaded from data.
        LootTableEvents.MODIFY.invoker().modifyLootTable(ResourceKey.create(Registries.LOOT_TABLE, new class_2960(table)), builder,
                LootTableSource.VANILLA, new HolderLookup.Provider() { });
        builder.pools().forEach(pool -> this.out.println("[loot] " + pool));
    }

    /** Prints the block at pos and its block entity's data. */
    private void block(class_2338 pos) {
        class_1937 world = this.player().method_37908();
        class_2586 entity = world.method_8321(pos);
        this.out.println("[block] " + world.method_8320(pos) + (entity != null ? " " + entity.method_38244() : ""));
    }

    private static class_2338 pos(String[] words) {
        return new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /** An entity of the player's world by id, or the nearest one whose type path is {@code name}. */
    private class_1297 entity(String name) {
        class_3222 near = this.player();
        if (name.chars().allMatch(Character::isDigit)) {
            class_1297 byId = near.method_37908().method_8469(Integer.parseInt(name));
            if (byId == null) {
                throw new IllegalArgumentException("no entity " + name);
            }
            return byId;
        }
        class_238 all = new class_238(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7);
        return near.method_37908().method_8390(class_1297.class, all, e -> e != near && e.method_5864().toString().endsWith(":" + name))
                .stream().min(java.util.Comparator.comparingDouble(e -> e.method_5707(near.method_19538())))
                .orElseThrow(() -> new IllegalArgumentException("no " + name + " in this world"));
    }

    /** Moves the player to x y z (in a dimension), then prints where the player stands; {@code tp} alone only prints. */
    private void teleport(String[] words) {
        class_3222 moving = this.player();
        if (words.length < 4) {
            this.out.println("[pos] " + moving.method_19538() + " " + moving.method_37908().method_27983());
            return;
        }
        class_3218 world = words.length > 4
                ? this.server().method_3847(class_5321.method_29179(class_2378.field_25298, new class_2960(words[4])))
                : moving.method_14220();
        if (world == null) {
            throw new IllegalArgumentException("no dimension " + words[4]);
        }
        moving.method_14251(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                moving.method_36454(), moving.method_36455());
    }

    /** {@code file write <path> <text>} and {@code file cat <path>}, relative to the game folder. */
    private void file(String verb, Path path, String line) throws IOException {
        Path file = this.gameDir.resolve(path);
        if (verb.equals("write")) {
            String text = line.split("\\s+", 4).length > 3 ? line.split("\\s+", 4)[3] : "";
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, text.replace("\\n", "\n") + "\n");
        } else {
            this.out.print(Files.readString(file));
        }
    }

    /** Prints what the player was sent since the last call. */
    private void printChat() {
        if (this.player == null) {
            return;
        }
        List<String> chat = this.player.chat();
        for (; this.chatSeen < chat.size(); this.chatSeen++) {
            this.out.println("[chat] " + chat.get(this.chatSeen));
        }
    }

    /** Prints the title of a screen that opened since the last call. */
    private void printScreen() {
        class_437 open = client == null ? null : client.field_1755;
        if (open != null && open != this.shown) {
            this.out.println("[screen] " + open.method_25440().getString() + " (" + open.getClass().getSimpleName() + ")");
        }
        this.shown = open;
    }

    private static class_310 client() {
        if (client == null) {
            throw new IllegalStateException("the game has not started");
        }
        return client;
    }

    private class_437 screen() {
        class_437 open = client().field_1755;
        if (open == null) {
            throw new IllegalStateException("no screen is open");
        }
        return open;
    }

    private MinecraftServer server() {
        if (this.server == null) {
            throw new IllegalStateException("no server is running");
        }
        return this.server;
    }

    private class_3222 player() {
        if (this.player == null) {
            throw new IllegalStateException("no player is online");
        }
        return this.player;
    }
}
