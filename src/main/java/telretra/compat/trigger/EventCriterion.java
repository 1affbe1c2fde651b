package telretra.compat.trigger;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_5699;

import telretra.compat.codec.StrictOptional;

/** What a {@code telretra:event} criterion waits for.
 *
 * @param event the name of the event fired
 * @param count the value the fired event must reach; defaults to one and must be positive */
public record EventCriterion(String event, int count) {

    /**
     * The count must be positive and defaults to one when absent.
     */
    public static final MapCodec<EventCriterion> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Codec.STRING.fieldOf("event").forGetter(EventCriterion::event),
        StrictOptional.of(class_5699.field_33442, "count", 1).forGetter(EventCriterion::count)
    ).apply(instance, EventCriterion::new));

    /** Whether the fired event is this one and its value reaches the count. */
    public boolean met(String candidate, int fired) { return event.equals(candidate) && fired >= count; }

}
