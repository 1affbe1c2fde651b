package telretra.compat.trigger;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.class_1297;
import net.minecraft.class_174;
import net.minecraft.class_184;
import net.minecraft.class_195;
import net.minecraft.class_2048;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3518;
import net.minecraft.class_4558;
import net.minecraft.class_5257;
import net.minecraft.class_5267;

import telretra.common.TelretraMod;
import telretra.compat.loader.Enlist;

/** The one trigger Telretra declares, which the mod fires.
 *
 * <p>{@code telretra:event} lets code fire a named event with a value, and an advancement's json names the event
 * and the count that grants it. */
public final class TelretraTrigger {

    /**
     * The only path accepted by register; the trigger's id is built from it.
     */
    private static final String path = "event";

    /** The one trigger, built here so {@link #register} and {@link #fire} use the same object. */
    private static final EventTrigger trigger = new EventTrigger(TelretraMod.id(path));

    private TelretraTrigger() {}

    /** Registers the trigger under {@code path}, which must be the one name it is built with. */
    public static void register(String path) {
        // A mismatched path would register the trigger under a name its own id does not carry.
        if (!TelretraTrigger.path.equals(path)) throw new IllegalArgumentException("the one trigger is telretra:" + TelretraTrigger.path + ", not " + path);

        Enlist.trigger(path, trigger);
    }

    /** Fires the named event for a player, granting every criterion it meets. */
    public static void fire(class_3222 player, String event, int count) {
        // Only criteria whose event matches and whose count the value reaches are granted.
        trigger.fire(player, event, count);
    }

    /** Fires Mojang's own summoned-entity trigger for a player and the entity summoned. */
    public static void summoned(class_3222 player, class_1297 entity) { class_174.field_1182.method_9124(player, entity); }

    private static final class EventTrigger extends class_4558<EventTrigger.Instance> {

        private final class_2960 id;

        EventTrigger(class_2960 id) { this.id = id; }

        /**
         * Matches the id the trigger is registered under, since both come from the same path.
         */
        public class_2960 method_794() { return id; }

        @Override
        protected Instance method_27854(JsonObject json, class_2048.class_5258 player, class_5257 parser) {
            var event = class_3518.method_15265(json, "event");
            // The count defaults to one when the json omits it, as in the codec.
            var count = class_3518.method_15282(json, "count", 1);

            // A count below one would be met before the event ever fired.
            if (count < 1) throw new JsonSyntaxException("count must be at least 1, not " + count);

            return new Instance(id, player, new EventCriterion(event, count));
        }

        void fire(class_3222 player, String event, int count) {
            // The value fired is compared against each criterion's count, not added to a running
            // total.
            method_22510(player, instance -> instance.criterion().met(event, count));
        }

        public class_184 method_795(JsonObject json, class_5257 parser) {
            return super.method_27853(json, parser);
        }

        private static final class Instance extends class_195 {

            private final EventCriterion criterion;

            Instance(class_2960 id, class_2048.class_5258 player, EventCriterion criterion) {
                super(id, player);
                this.criterion = criterion;
            }

            EventCriterion criterion() { return criterion; }

            @Override
            public JsonObject method_807(class_5267 parser) {
                // Writes event and count back under the keys they are read from, so a serialized
                // criterion reads back the same.
                var json = super.method_807(parser);

                json.addProperty("event", criterion.event());
                json.addProperty("count", criterion.count());

                return json;
            }

        }

    }

}
