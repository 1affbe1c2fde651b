// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext: the source and parsed arguments of a run.
package com.mojang.brigadier.context;

import java.util.Map;

/** What a running command sees: who ran it and its arguments by name. */
public final class CommandContext<S> {

    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    /** The parsed value; an unknown name or another type throws {@link IllegalArgumentException}. */
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        // int.class always throws here; Brigadier accepts primitive classes.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("No argument " + name + " of type " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
