// Stand-in for Brigadier's com.mojang.brigadier.tree.RootCommandNode: the root of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

import java.util.Map;

/** The nameless root; it reads nothing. */
public final class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
    }
}
