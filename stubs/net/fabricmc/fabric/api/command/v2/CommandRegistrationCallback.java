// Stands in for Fabric API's CommandRegistrationCallback: mods add their commands to the server's dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

/** Fired by the host when it builds the command dispatcher, before the server starts. */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(all -> (dispatcher, context, selection) ->
            all.forEach(l -> l.register(dispatcher, context, selection)));

    void register(CommandDispatcher<class_2168> dispatcher, class_7157 context, class_2170.class_5364 selection);
}
