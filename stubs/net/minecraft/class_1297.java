// Stands in for Minecraft's Entity (Yarn entity.Entity, Mojang Entity).
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

import org.jspecify.annotations.Nullable;

/**
 * Keeps an entity's position, rotation, command tags, attached data and removal state in plain
 * fields; worldTick records the previous position, adds one to the age and calls method_5773, and
 * save and load write and read the tag. Some answers differ from Minecraft's Entity: method_5810
 * returns false where Minecraft's returns true, and method_5780 adds tags with no limit, where
 * Minecraft's refuses new ones at 1024. Save writes the UUID as a string, which load parses, where
 * Minecraft stores it as an array of four ints. It also writes far fewer keys than Minecraft's,
 * with no motion, fall distance, fire, air or ground state.
 */
public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    protected final class_2945 field_6011;
    protected final class_5819 field_5974 = class_5819.method_43049(ThreadLocalRandom.current().nextLong());
    public boolean field_5960;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    public int field_6012;

    private final class_1299<?> type;
    private class_1937 world;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean removed;
    private boolean glowing;
    private boolean noGravity;
    private boolean sneaking;
    private final Set<String> commandTags = new HashSet<>();
    private final Map<AttachmentType<?>, Object> attached = new HashMap<>();

    /** Stores type and world, then lets the subclass define its tracked data. */
    @SuppressWarnings("this-escape")
    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.field_6011 = new class_2945();
        this.method_5693();
    }

    /** Defines the tracked data; called from the constructor. */
    protected void method_5693() {
    }

    protected void method_5749(class_2487 tag) {
    }

    protected void method_5652(class_2487 tag) {
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** The per-tick update; the world calls it each tick. */
    public void method_5773() {
    }

    public boolean method_5698(class_1297 attacker) {
        return false;
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    /** Whether the entity is drawn at that squared distance: 64 box sizes. */
    public boolean method_5640(double distanceSq) {
        double size = (this.width() + this.height()) / 2.0 * 64.0;
        return distanceSq < size * size;
    }

    public boolean method_5727(double camX, double camY, double camZ) {
        double dx = this.x - camX;
        double dy = this.y - camY;
        double dz = this.z - camZ;
        return this.method_5640(dx * dx + dy * dy + dz * dz);
    }

    public void method_5759(double x, double y, double z, float yaw, float pitch, int steps, boolean interpolate) {
        this.method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** The packet that shows the entity to clients; nothing is sent in the stand-in. */
    public class_2596<?> method_18002() {
        return new class_2604(this);
    }

    public int method_5628() {
        return this.id;
    }

    public UUID method_5667() {
        return this.uuid;
    }

    /** {@link #method_5667} under its Mojang name. */
    public UUID getUUID() {
        return this.uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() {
        return this.type;
    }

    public class_1937 method_37908() {
        return this.world;
    }

    public boolean method_31481() {
        return this.removed;
    }

    /** Marks the entity removed and takes it out of its world. */
    public void method_31472() {
        this.removed = true;
        this.world.removeEntity(this);
    }

    public boolean method_5805() {
        return !this.removed;
    }

    public double method_23317() {
        return this.x;
    }

    public double method_23318() {
        return this.y;
    }

    public double method_23321() {
        return this.z;
    }

    public class_243 method_19538() {
        return new class_243(this.x, this.y, this.z);
    }

    public class_2338 method_24515() {
        return new class_2338(class_3532.method_15357(this.x), class_3532.method_15357(this.y), class_3532.method_15357(this.z));
    }

    /** {@link #method_24515} under its Mojang name. */
    public class_2338 blockPosition() {
        return this.method_24515();
    }

    public class_243 method_33571() {
        return new class_243(this.x, this.y + this.eyeHeight(), this.z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.method_5814(x, y, z);
        this.field_6014 = x;
        this.field_6036 = y;
        this.field_5969 = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float method_36454() {
        return this.yaw;
    }

    public float method_36455() {
        return this.pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** The box of the type's size around the position. */
    public class_238 method_5829() {
        return new class_4048(this.width(), this.height()).method_30757(this.method_19538());
    }

    public float method_17682() {
        return this.height();
    }

    public class_4048 method_18377(class_4050 pose) {
        return new class_4048(this.width(), this.height());
    }

    public double method_23319() {
        return this.y + this.height() * 0.5;
    }

    public double method_23322(double widthScale) {
        return this.x;
    }

    public double method_23325(double widthScale) {
        return this.z;
    }

    public double method_5707(class_243 point) {
        return point.method_1028(this.x, this.y, this.z);
    }

    public Set<String> method_5752() {
        return this.commandTags;
    }

    public boolean method_5780(String tag) {
        return this.commandTags.add(tag);
    }

    public void method_5834(boolean glowing) {
        this.glowing = glowing;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** Sets whether the entity sneaks (players: sneak-use). */
    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    protected boolean sneaking() {
        return this.sneaking;
    }

    /** The entity's name: its type's translated name. */
    public class_2561 method_5476() {
        return class_2561.method_43469(this.type.translationKey());
    }

    float width() {
        return this.type.width();
    }

    float height() {
        return this.type.height();
    }

    double eyeHeight() {
        return this.height() * 0.85;
    }

    /** Moves the entity to another world (teleport). */
    protected void world(class_1937 world) {
        this.world = world;
    }

    /** Fabric's attached data of this entity (Fabric API's AttachmentTarget), or null. */
    @SuppressWarnings("unchecked")
    public <A> @Nullable A getAttached(AttachmentType<A> type) {
        return (A) this.attached.get(type);
    }

    /** Attaches {@code value} (null detaches); returns the previous value. */
    @SuppressWarnings("unchecked")
    public <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return (A) (value == null ? this.attached.remove(type) : this.attached.put(type, value));
    }

    /** The entity as saved with its world: type, UUID, position, rotation, tags and its own data. */
    protected class_2487 save() {
        class_2487 tag = new class_2487();
        tag.method_10566("id", new class_2519(String.valueOf(class_2378.field_11145.method_10221(this.type))));
        tag.method_10566("UUID", new class_2519(this.uuid.toString()));
        class_2499 pos = new class_2499();
        pos.add(new class_2489(this.x));
        pos.add(new class_2489(this.y));
        pos.add(new class_2489(this.z));
        tag.method_10566("Pos", pos);
        class_2499 rotation = new class_2499();
        rotation.add(new class_2494(this.yaw));
        rotation.add(new class_2494(this.pitch));
        tag.method_10566("Rotation", rotation);
        class_2499 tags = new class_2499();
        this.commandTags.forEach(name -> tags.add(new class_2519(name)));
        tag.method_10566("Tags", tags);
        this.method_5652(tag);
        tag.method_10566("fabric:attachments", AttachmentType.save(this.attached));
        return tag;
    }

    /** Reads back what {@link #save()} wrote. */
    protected void load(class_2487 tag) {
        if (tag.method_10580("UUID") instanceof class_2519 id) {
            this.uuid = UUID.fromString(id.value());
        }
        class_2499 pos = tag.method_10554("Pos", 6);
        class_2499 rotation = tag.method_10554("Rotation", 5);
        double[] at = new double[3];
        for (int i = 0; i < Math.min(3, pos.size()); i++) {
            at[i] = ((class_2514) pos.get(i)).number().doubleValue();
        }
        this.method_5808(at[0], at[1], at[2], rotation.method_10604(0), rotation.method_10604(1));
        for (class_2520 name : tag.method_10554("Tags", 8)) {
            this.commandTags.add(((class_2519) name).value());
        }
        this.method_5749(tag);
        AttachmentType.load(tag.method_10562("fabric:attachments"), this.attached);
    }

    /** The world's per-tick step: remembers the position, ages, then ticks. */
    void worldTick() {
        this.field_6014 = this.x;
        this.field_6036 = this.y;
        this.field_5969 = this.z;
        this.field_6012++;
        this.method_5773();
    }
}
