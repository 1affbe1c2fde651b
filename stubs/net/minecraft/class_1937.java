// Stands in for Minecraft's World (Yarn world.World, Mojang Level).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Keeps blocks, block entities and entities in plain maps with no chunks, and air is never stored,
 * so a lookup that misses gives air. The height range is fixed at -64 to 319 (-64 + 384 - 1), and
 * the clock only advances through tick(), where Minecraft keeps the time in the world's
 * properties. Saving and loading go through one compound that this stub builds itself.
 */
public abstract class class_1937 extends Level {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_2378.field_25298,
            new class_2960("minecraft", "overworld"));

    private final class_5321<class_1937> key;
    private final class_2874 dimension = new class_2874(true, false, -64, 384);
    private final class_2784 border = new class_2784();
    // Concurrent maps: automata may read the world from worker threads while the server thread writes.
    private final Map<class_2338, class_2680> states = new ConcurrentHashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new ConcurrentHashMap<>();
    private final Map<Integer, class_1297> entities = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, class_1297> entitiesByUuid = new ConcurrentHashMap<>();
    private long time;

    protected class_1937(class_5321<class_1937> key) {
        this.key = key;
    }

    /** The state at {@code pos}; air where nothing was set. */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = this.states.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /**
     * Stores the state; a block entity of the old block goes, and a block that owns one gets a new one.
     * True when the state changed.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored here, so setting a state causes no neighbour updates and no client
        // sync, unlike Minecraft, which acts on them.
        class_2338 at = pos.method_10062();
        class_2680 old = this.method_8320(at);
        if (old == state) {
            return false;
        }
        if (state.method_26215()) {
            this.states.remove(at);
        } else {
            this.states.put(at, state);
        }
        class_2586 existing = this.blockEntities.get(at);
        if (existing != null && old.method_26204() != state.method_26204()) {
            this.blockEntities.remove(at);
            existing = null;
        }
        if (existing != null) {
            existing.cachedState(state);
        } else if (state.method_26204() instanceof class_2237 owner) {
            class_2586 created = owner.method_10123(at, state);
            if (created != null) {
                this.blockEntities.put(at, created);
                created.attach(this);
            }
        }
        return true;
    }

    public @Nullable class_2586 method_8321(class_2338 pos) {
        return this.blockEntities.get(pos);
    }

    /** Every position of the stand-in world is loaded. */
    public boolean method_8477(class_2338 pos) {
        return true;
    }

    public boolean method_24794(class_2338 pos) {
        return pos.method_10264() >= this.method_31607() && pos.method_10264() <= this.method_31600();
    }

    public int method_31607() {
        return this.dimension.comp_651();
    }

    public int method_31600() {
        return this.dimension.comp_651() + this.dimension.comp_652() - 1;
    }

    public class_2874 method_8597() {
        return this.dimension;
    }

    public boolean method_8608() {
        return false;
    }

    /**
     * Always null in this stub, while a Minecraft server world returns its server.
     */
    public @Nullable MinecraftServer method_8503() {
        return null;
    }

    public long method_8510() {
        return this.time;
    }

    public class_5321<class_1937> method_27983() {
        return this.key;
    }

    /**
     * The spawn point and angle are fixed here, where Minecraft reads both from the world's
     * properties.
     */
    public class_2338 method_43126() {
        return new class_2338(0, 64, 0);
    }

    public float method_43127() {
        return 0.0F;
    }

    public @Nullable class_1297 method_8469(int id) {
        return this.entities.get(id);
    }

    /** Adds the entity; false when one with its UUID is already here. */
    public boolean method_8649(class_1297 entity) {
        synchronized (this.entities) {
            if (entity.method_31481() || this.entitiesByUuid.containsKey(entity.method_5667())) {
                return false;
            }
            this.entities.put(entity.method_5628(), entity);
            this.entitiesByUuid.put(entity.method_5667(), entity);
            return true;
        }
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        return this.method_18023(class_5575.method_31795(type), box, filter);
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return this.method_8390(type, box, entity -> true);
    }

    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : this.entities()) {
            T typed = filter.method_31796(entity);
            if (typed != null && entity.method_5829().intersects(box) && predicate.test(typed)) {
                found.add(typed);
            }
        }
        return found;
    }

    /** Whether no entity other than {@code except} is inside the shape. */
    public boolean method_8611(@Nullable class_1297 except, class_265 shape) {
        class_238 box = shape.box();
        return box == null || this.entities().stream()
                .noneMatch(entity -> entity != except && entity.method_5829().intersects(box));
    }

    public boolean method_17892(class_1297 entity) {
        return this.method_8587(entity, entity.method_5829());
    }

    /** Whether no solid block is inside the box. */
    public boolean method_8587(@Nullable class_1297 entity, class_238 box) {
        // Only block shapes are checked here; Minecraft also counts entity collision shapes and
        // the world border.
        int minX = class_3532.method_15357(box.field_1323);
        int minY = class_3532.method_15357(box.field_1322);
        int minZ = class_3532.method_15357(box.field_1321);
        int maxX = (int) Math.ceil(box.field_1320) - 1;
        int maxY = (int) Math.ceil(box.field_1325) - 1;
        int maxZ = (int) Math.ceil(box.field_1324) - 1;
        for (class_2338 pos : class_2338.method_10094(minX, minY, minZ, maxX, maxY, maxZ)) {
            class_238 solid = this.method_8320(pos).method_26220(this, pos).box();
            if (solid != null && new class_238(pos).intersects(box)) {
                return false;
            }
        }
        return true;
    }

    public class_2784 method_8621() {
        return this.border;
    }

    /**
     * Sounds, particles, world events, game events and block-breaking progress do nothing here,
     * where Minecraft sends them to nearby players or listeners.
     */
    public void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume,
            float pitch) {
    }

    public void method_43128(@Nullable class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
            float volume, float pitch) {
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    public void method_20290(int eventId, class_2338 pos, int data) {
    }

    public void method_43276(class_5712 event, class_2338 pos, class_5712.class_7397 emitter) {
    }

    public void method_8517(int entityId, class_2338 pos, int stage) {
    }

    /** A view of one 16×16 column. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return new class_2818(this, chunkX, chunkZ);
    }

    /** The block entities at positions inside a column. */
    Map<class_2338, class_2586> blockEntitiesIn(int chunkX, int chunkZ) {
        Map<class_2338, class_2586> inside = new LinkedHashMap<>();
        this.blockEntities.forEach((pos, blockEntity) -> {
            if (pos.method_10263() >> 4 == chunkX && pos.method_10260() >> 4 == chunkZ) {
                inside.put(pos, blockEntity);
            }
        });
        return inside;
    }

    /** The highest y of the column holding a non-air block, or bottom − 1. */
    int topY(int x, int z) {
        int top = this.method_31607() - 1;
        for (Map.Entry<class_2338, class_2680> entry : this.states.entrySet()) {
            class_2338 pos = entry.getKey();
            if (pos.method_10263() == x && pos.method_10260() == z && pos.method_10264() > top) {
                top = pos.method_10264();
            }
        }
        return top;
    }

    /** Every entity in the world, in spawn order. */
    List<class_1297> entities() {
        synchronized (this.entities) {
            return List.copyOf(this.entities.values());
        }
    }

    void removeEntity(class_1297 entity) {
        synchronized (this.entities) {
            this.entities.remove(entity.method_5628(), entity);
            this.entitiesByUuid.remove(entity.method_5667(), entity);
        }
    }

    @Nullable class_1297 entity(UUID uuid) {
        return this.entitiesByUuid.get(uuid);
    }

    /** One game tick: the clock, then every entity. */
    protected void tick() {
        this.time++;
        for (class_1297 entity : this.entities()) {
            if (!entity.method_31481() && !(entity instanceof class_3222)) {
                entity.worldTick();
            }
        }
    }

    /** Blocks, block entities, entities and the clock, as one compound. */
    class_2487 saveContents() {
        class_2487 tag = new class_2487();
        tag.method_10566("Time", new class_2503(this.time));
        class_2499 blocks = new class_2499();
        this.states.forEach((pos, state) -> {
            class_2487 entry = new class_2487();
            entry.method_10566("Pos", new class_2503(pos.method_10063()));
            entry.method_10566("State", class_2512.method_10686(state));
            class_2586 blockEntity = this.blockEntities.get(pos);
            if (blockEntity != null) {
                entry.method_10566("BlockEntity", blockEntity.method_38244());
            }
            blocks.add(entry);
        });
        tag.method_10566("Blocks", blocks);
        class_2499 entities = new class_2499();
        for (class_1297 entity : this.entities()) {
            if (!(entity instanceof class_1657) && class_2378.field_11145.method_10221(entity.method_5864()) != null) {
                entities.add(entity.save());
            }
        }
        tag.method_10566("Entities", entities);
        return tag;
    }

    /** Reads back the blocks and block entities of {@link #saveContents()}; block entities read their data before they attach. */
    void loadBlocks(class_2487 tag) {
        if (tag.method_10580("Time") instanceof class_2514 time) {
            this.time = time.number().longValue();
        }
        for (class_2520 element : tag.method_10554("Blocks", 10)) {
            class_2487 entry = (class_2487) element;
            class_2338 pos = class_2338.method_10092(((class_2514) entry.method_10580("Pos")).number().longValue());
            class_2680 state = class_2512.method_10681(entry.method_10562("State"));
            if (state.method_26215()) {
                continue;
            }
            this.states.put(pos, state);
            if (state.method_26204() instanceof class_2237 owner) {
                class_2586 blockEntity = owner.method_10123(pos, state);
                if (blockEntity != null) {
                    if (entry.method_10545("BlockEntity")) {
                        blockEntity.method_11014(entry.method_10562("BlockEntity"));
                    }
                    this.blockEntities.put(pos, blockEntity);
                    blockEntity.attach(this);
                }
            }
        }
    }

    /** Reads back the entities of {@link #saveContents()}; types no longer registered are dropped. */
    void loadEntities(class_2487 tag) {
        for (class_2520 element : tag.method_10554("Entities", 10)) {
            class_2487 entry = (class_2487) element;
            if (!(entry.method_10580("id") instanceof class_2519 id)) {
                continue;
            }
            class_1299<?> type = class_2378.field_11145.method_17966(new class_2960(id.value())).orElse(null);
            class_1297 entity = type == null ? null : type.method_5883(this);
            if (entity != null) {
                entity.load(entry);
                this.method_8649(entity);
            }
        }
    }

    @Override
    public String toString() {
        return "World[" + this.key.method_29177() + "]";
    }
}
