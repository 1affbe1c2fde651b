// Stand-in for Brigadier's com.mojang.brigadier.tree.CommandNode: a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** A node: its name, the command run when a line ends on it, and its children by name. */
public abstract class CommandNode<S> {

    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private @Nullable Command<S> command;

    protected CommandNode(@Nullable Command<S> command) {
        this.command = command;
    }

    public abstract String getName();

    /** Reads this node's part of the line, putting an argument's value under its name. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public @Nullable Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Adds a child; one with the same name is merged: its command and children are added to the old one. */
    public void addChild(CommandNode<S> node) {
        // Takes a RootCommandNode child too; Brigadier throws UnsupportedOperationException.
        CommandNode<S> old = children.get(node.getName());
        if (old == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.command != null) {
            old.command = node.command;
        }
        node.getChildren().forEach(old::addChild);
    }
}
